/*
 * Shows an alert dialog with a hand-made white title, a body inflated from a layout resource and
 * two buttons. The positive button opens a fixed web address through an ACTION_VIEW intent. Both
 * buttons dismiss the fragment themselves. The window background is swapped for a color resource
 * once the dialog exists.
 */
package com.zalvitia.isyblock.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;

public class FacebookDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With a null parent, the layout attributes on the inflated root are ignored.
        View inflatedView = inflater.inflate(R.layout.dialog_facebook, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        textView.setText(R.string.title_facebook_dialog);
        textView.setTextColor(Color.WHITE);
        // Padding is in raw pixels (60 left, 40 top, 20 right and bottom), so the inset looks
        // smaller on denser screens.
        textView.setPadding(60, 40, 20, 20);
        // A plain number here is read as scaled pixels, so the title follows the user's font size
        // setting.
        textView.setTextSize(16);
        builder.setCustomTitle(textView);

        builder.setView(inflatedView);
        builder.setPositiveButton(R.string.positive_button_facebook_dialog,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent facebookPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/blocker-page"));
                // Any installed app that accepts the view intent for that address may open the
                // page.
                startActivity(facebookPage);
                // The dialog is closed once the page is launched, so it is gone when the user
                // comes back.
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.negative_button_facebook_dialog,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The window is only available after create, so the background has to be set at this point
        // and not on the builder.
        dialog.getWindow().setBackgroundDrawableResource(R.color.facebook_dialog_bg);

        return dialog;
    }

}
