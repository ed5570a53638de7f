/*
 * Shows a confirmation dialog built from a custom layout, with its title in a font loaded from the
 * app's assets, and reports a purchase choice to the hosting activity. onAttach stores the
 * activity as the listener. The positive button calls onPurchase and then dismisses the dialog,
 * and the negative button only dismisses it.
 */
package com.nortenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ThemePurchasePreviewDialog extends DialogFragment {
    /**
     * Any activity that shows this dialog must implement this interface.
     */
    public interface PurchasePreviewListener {
        public void onPurchase();
    }

    private PurchasePreviewListener listener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // The cast fails if the host does not implement the interface. The exception thrown
            // instead names the host so the crash points at it.
            listener = (PurchasePreviewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteThemesPurchasePreviewListener");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_themes_purchase_preview, null);

        TextView titleView = (TextView) view.findViewById(R.id.themebuy_title);
        Typeface bebasNeueFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        titleView.setTypeface(bebasNeueFont);

        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //call the purchase item fun
                        listener.onPurchase();
                        // Dismissal comes after the callback, so the listener runs while the
                        // dialog is still on screen.
                        getDialog().dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        getDialog().dismiss();
                        break;
                }
            }
        };
        // One listener serves both buttons and tells them apart by the which value.
        builder.setView(view).setPositiveButton("Purchase", dialogOnClickListener)
                .setNegativeButton(getResources().getString(android.R.string.cancel), dialogOnClickListener);


        return builder.create();
    }

}
