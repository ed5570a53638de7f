/*
 * Builds the last tutorial page, with a pulsing button that finishes the hosting activity. When
 * the activity was started with isFirstTime set, the click first saves numOfBoot as 1 in
 * SharedPreferences.
 */
package com.nortenor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class TutorialPageSixFragment extends Fragment {
    TextView textView;
    TextView titleView;

    Button gotoAppButton;
    Animation beatAnimation;

    /**
     * Name of the SharedPreferences file that holds the numOfBoot value.
     */
    public String bootPreferencesName = "numOfBootFile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View pageView = inflater.inflate(R.layout.tutorial_pg_six, container, false);

        Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        Typeface bebasNeueFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        Typeface robotoCondensedFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        titleView = (TextView) pageView.findViewById(R.id.tutorial_pg6_title);
        titleView.setTypeface(bebasNeueFont);

        textView = (TextView) pageView.findViewById(R.id.tutorial_pg6_text);
        textView.setTypeface(robotoFont);

        gotoAppButton = (Button) pageView.findViewById(R.id.tutorial_gotoapp_but);
        gotoAppButton.setTypeface(robotoCondensedFont);
        gotoAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The starting Intent must carry extras, because getExtras() returns null
                // otherwise. A missing isFirstTime key reads as false.
                boolean isFirstTime = getActivity().getIntent().getExtras().getBoolean("isFirstTime");

                if (isFirstTime) {
                    // Only a first run writes the value. commit() saves it synchronously, before
                    // finish() ends the activity.
                    getActivity().getSharedPreferences(bootPreferencesName, Context.MODE_PRIVATE).edit()
                            .putInt("numOfBoot", 1).commit();
                }

                getActivity().finish();
            }
        });

        // The repeating beat animation starts on the button as soon as the view is built.
        beatAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.beat_n_repeat_anim);
        gotoAppButton.startAnimation(beatAnimation);

        return pageView;
    }
}
