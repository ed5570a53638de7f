/*
 * Builds the alert this DialogFragment shows: a title and message from string resources and one OK
 * button.
 */
package com.nortenor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Short notice to alpha testers. MainActivity shows it when its boot count is 7.
 */
public class AlphaDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity is the context, so this relies on the fragment being attached when
        // the framework calls it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alpha_dialog_title)
                .setMessage(R.string.alpha_dialog_text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog.
                        dialog.dismiss();
                    }
                });
        // Returning the built dialog lets DialogFragment show and dismiss it.
        return builder.create();
    }
}
