/*
 * Shows an alert dialog whose body comes from the listener's buildView, with a Close button that
 * calls closeDialog and a cancel path that calls cancelDialog. The caller must call setView and
 * setListener before the fragment is shown. onCreateDialog takes its context from the view and
 * every callback from the listener.
 */
package com.zalvitia.isyblock.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalvitia.isyblock.R;

public class BlockingDialog extends DialogFragment  {

    /**
     * Used only for its context when the dialog is built.
     */
    private View view;
    private BlockDialogInterface listener;

    public void setView(View view) {
        this.view = view;
    }

    public void setListener(BlockDialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework (rotation, restored process), the fragment has lost the view
        // and listener its screen set, so it closes instead of building the dialog.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title is fixed, and buildView is asked for a new body each time the dialog is
        // created.
        AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.block_dialog_title)
                .setView(listener.buildView())
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.closeDialog();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                      listener.cancelDialog();
                    }
                })
                .create();
        // Outside touches no longer dismiss the dialog, but back press still cancels it and so
        // reaches cancelDialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
}
