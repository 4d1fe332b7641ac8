/*
 * Callbacks a blocking dialog uses to get its body view and to report that it was closed or
 * cancelled.
 */
package com.zalvitia.isyblock.ui.dialogs;

import android.view.View;

public interface BlockDialogInterface {

    View buildView();

    void cancelDialog();

    void closeDialog();
}
