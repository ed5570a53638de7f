/*
 * Builds the fourth tutorial page, setting the light Roboto font from assets on its title and body
 * and loading the body text from a string resource.
 */
package com.nortenor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TutorialPageFourFragment extends Fragment {
    TextView textView;
    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View pageView = inflater.inflate(R.layout.tutorial_pg_four, container, false);

        // A new Typeface is created from the asset file each time this view is built.
        Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        titleView = (TextView) pageView.findViewById(R.id.tutorial_pg4_title);
        titleView.setTypeface(robotoFont);

        textView = (TextView) pageView.findViewById(R.id.tutorial_pg4_text1);
        textView.setTypeface(robotoFont);
        textView.setText(getResources().getString(R.string.tutorial_page_4_subtitle));

        return pageView;
    }
}
