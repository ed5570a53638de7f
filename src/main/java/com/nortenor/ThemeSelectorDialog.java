/*
 * Lets the user pick one of four theme packs with radio buttons and saves the choice to two
 * SharedPreferences files: the pack name under whichPack and a matching color string under
 * whichIsDefault. onCreateDialog inflates the layout, applies asset fonts, wires the radio group,
 * then checks the button for the saved pack, which defaults to standard. Each change of selection
 * writes both values, swaps the header image and calls the host's onThemeChanged. onAttach
 * requires the host activity to implement ThemeChangeListener.
 */
package com.nortenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ThemeSelectorDialog extends DialogFragment implements View.OnClickListener {
    public interface ThemeChangeListener {
        public void onThemeChanged();
    }

    private ThemeChangeListener listener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // The cast fails if the host does not implement the interface. The exception thrown
            // instead names the host.
            listener = (ThemeChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.theme_selector_popup, null);


        // These fields are assigned here because the radio group listener reads them later.
        themeRadioGroup = (RadioGroup) view.findViewById(R.id.themeselection_rg);

        modernRadioButton = (RadioButton) view.findViewById(R.id.themesradiogroup_modern_rb);
        vintageRadioButton = (RadioButton) view.findViewById(R.id.themesradiogroup_vintage_rb);
        warmRadioButton = (RadioButton) view.findViewById(R.id.themesradiogroup_warm_rb);
        coolRadioButton = (RadioButton) view.findViewById(R.id.themesradiogroup_cool_rb);

        Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        modernRadioButton.setTypeface(robotoFont);
        vintageRadioButton.setTypeface(robotoFont);
        warmRadioButton.setTypeface(robotoFont);
        coolRadioButton.setTypeface(robotoFont);

        headerImage = (ImageView) view.findViewById(R.id.themepopup_headerpic_iv);
        titleView = (TextView) view.findViewById(R.id.themes_popup_title);

        Typeface bebasNeueFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        titleView.setTypeface(bebasNeueFont);


        // The listener is attached before check() runs below, so restoring the saved pack can
        // itself fire it. That writes the same values again and calls onThemeChanged once as the
        // dialog opens.
        themeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.themesradiogroup_modern_rb:
                        headerImage.setImageResource(R.drawable.themepopup_headermodern_ic);

                        // commit() writes synchronously, so both values are saved before
                        // onThemeChanged runs at the end of this method.
                        getActivity().getSharedPreferences(packPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString("whichPack", "standard").commit();

                        // The default color is kept in a separate preferences file from the pack
                        // name.
                        getActivity().getSharedPreferences(defaultPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString( "whichIsDefault", "#f76c41").commit();
                        break;
                    case R.id.themesradiogroup_warm_rb:
                        headerImage.setImageResource(R.drawable.themepopup_headerwarm_ic);

                        getActivity().getSharedPreferences(packPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString("whichPack", "warm").commit();

                        getActivity().getSharedPreferences(defaultPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString( "whichIsDefault", "#f86f44").commit();
                        break;
                    case R.id.themesradiogroup_vintage_rb:
                        headerImage.setImageResource(R.drawable.themepopup_headervintage_ic);

                        getActivity().getSharedPreferences(packPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString("whichPack", "vintage").commit();

                        getActivity().getSharedPreferences(defaultPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString( "whichIsDefault", "#64bd9d").commit();
                        break;
                    case R.id.themesradiogroup_cool_rb:
                        headerImage.setImageResource(R.drawable.themepopup_headercool_ic);

                        getActivity().getSharedPreferences(packPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString("whichPack", "cool").commit();

                        getActivity().getSharedPreferences(defaultPreferencesName, Context.MODE_PRIVATE).edit()
                                .putString( "whichIsDefault", "#6296e4").commit();
                        break;

                }
                // Runs after every change, even when checkedId matches no case, such as -1 after
                // the group is cleared; in that case nothing is stored first.
                listener.onThemeChanged();
            }
        });

        SharedPreferences selectedThemePackSP = getActivity().getSharedPreferences(packPreferencesName, Context.MODE_PRIVATE);
        // Falls back to standard when nothing has been saved yet. A saved value outside the four
        // names leaves every button unchecked and the header as the layout defines it.
        String selectedThemePack = selectedThemePackSP.getString("whichPack", "standard");

        if (selectedThemePack.equals("standard")){
            themeRadioGroup.check(R.id.themesradiogroup_modern_rb);
            headerImage.setImageResource(R.drawable.themepopup_headermodern_ic);
        }
        else if (selectedThemePack.equals("warm")){
            themeRadioGroup.check(R.id.themesradiogroup_warm_rb);
            headerImage.setImageResource(R.drawable.themepopup_headerwarm_ic);
        }
        else if (selectedThemePack.equals("vintage")){
            themeRadioGroup.check(R.id.themesradiogroup_vintage_rb);
            headerImage.setImageResource(R.drawable.themepopup_headervintage_ic);
        }
        else if (selectedThemePack.equals("cool")){
            themeRadioGroup.check(R.id.themesradiogroup_cool_rb);
            headerImage.setImageResource(R.drawable.themepopup_headercool_ic);
        }

        // Done only dismisses the dialog, because the choice is already saved each time the
        // selection changes.
        builder.setView(view).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getDialog().dismiss();
            }
        });

        return builder.create();

    }

    RadioGroup themeRadioGroup;
    ImageView headerImage;
    RadioButton modernRadioButton;
    RadioButton vintageRadioButton;
    RadioButton warmRadioButton;
    RadioButton coolRadioButton;
    TextView titleView;

    /**
     * Names of the two SharedPreferences files that the listener writes and that are read when the
     * dialog opens.
     */
    private String packPreferencesName = "colorPackAccomplishWow";
    private String defaultPreferencesName = "colorDefaultAccomplishWow";


    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }

    }
}
