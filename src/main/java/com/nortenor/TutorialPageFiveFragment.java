/*
 * Builds the fifth tutorial page: it inflates the layout, sets a light Roboto font from assets on
 * the title and both text views, and fills the two texts from string resources.
 */
package com.nortenor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TutorialPageFiveFragment extends Fragment {
    TextView firstTextView;
    TextView secondTextView;

    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       View pageView = inflater.inflate(R.layout.tutorial_pg_five, container, false);

        Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        titleView = (TextView) pageView.findViewById(R.id.tutorial_pg5_title);
        titleView.setTypeface(robotoFont);

        firstTextView = (TextView) pageView.findViewById(R.id.tutorial_pg5_text1);
        firstTextView.setTypeface(robotoFont);

        secondTextView = (TextView) pageView.findViewById(R.id.tutorial_pg5_text2);
        secondTextView.setTypeface(robotoFont);

        // Both texts are set in code from string resources, replacing whatever text the layout
        // holds.
        firstTextView.setText(getResources().getString(R.string.tutorial_page_5_subtitle_1));
        secondTextView.setText(getResources().getString(R.string.tutorial_page_5_subtitle_2));


        return pageView;
    }
}
