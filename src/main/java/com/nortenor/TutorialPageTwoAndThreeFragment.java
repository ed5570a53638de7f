/*
 * Builds the second or third tutorial page from one shared layout, choosing the body text from the
 * pageNum argument that the adapter sets.
 */
package com.nortenor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TutorialPageTwoAndThreeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tutorial_pg_two_and_three, container, false);

        TextView textView = (TextView) baseView.findViewById(R.id.tutorial_pg2_and_pg3_text);

        // The arguments must be set before the view is created, because a null Bundle throws at
        // the switch below.
        Bundle args = getArguments();
        Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        textView.setTypeface(robotoFont);


        // pageNum is the pager position, so 1 shows the second page's text and 2 the third's. Any
        // other value leaves the text the layout defines.
        switch (args.getInt("pageNum")){
            case 1:
                textView.setText(getResources().getString(R.string.tutorial_page_2));
                break;
            case 2:
                textView.setText(getResources().getString(R.string.tutorial_page_3));
                break;
        }

        return baseView;
    }
}
