/*
 * Builds the first tutorial page, where the logo, title, body text and swipe hint play the same
 * entrance animation one after another, and the hint then shimmers. Each view gets its own
 * Animation instance so each can have its own start offset. The shimmer starts in onCreateView and
 * is cancelled in onDestroyView, so those two calls must stay paired.
 */
package com.nortenor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class TutorialPageOneFragment extends Fragment {
    TextView textView;
    TextView titleView;

    ImageView logoImage;
    Animation logoAnimation;
    Animation swipeHintAnimation;
    Animation textAnimation;
    Animation titleAnimation;

    ShimmerTextView swipeHintView;
    Shimmer shimmerAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View firstPageView = inflater.inflate(R.layout.tutorial_pg_one, container, false);

        swipeHintView = (ShimmerTextView) firstPageView.findViewById(R.id.tutorial_swipetocontinue_tv);
        shimmerAnimator = new Shimmer();

        titleView = (TextView) firstPageView.findViewById(R.id.tutorial_pg1_title);
        textView = (TextView) firstPageView.findViewById(R.id.tutorial_pg1_text);
        logoImage = (ImageView) firstPageView.findViewById(R.id.tutorial_pg1_logo_iv);

        // Two different asset fonts are loaded: one for the title and a condensed one for the body
        // text.
        Typeface bebasNeueFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        Typeface robotoCondensedFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        textView.setTypeface(robotoCondensedFont);
        titleView.setTypeface(bebasNeueFont);

        // The logo keeps the resource's own start offset, with none added in code, so it moves
        // first.
        logoAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.tutorial_fadeshrinkmoveup_anim);
        logoImage.startAnimation(logoAnimation);

        titleAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.tutorial_fadeshrinkmoveup_anim);
        // Offsets are in milliseconds: the title starts 800 ms in, the text at 900 ms and the hint
        // at 1000 ms, so each follows the one before by a short step.
        titleAnimation.setStartOffset(800);
        titleView.startAnimation(titleAnimation);


        textAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.tutorial_fadeshrinkmoveup_anim);
        textAnimation.setStartOffset(900);
        textView.startAnimation(textAnimation);

        swipeHintAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.tutorial_fadeshrinkmoveup_anim);
        swipeHintAnimation.setStartOffset(1000);
        swipeHintView.startAnimation(swipeHintAnimation);




        // The shimmer starts right away, alongside the hint's delayed entrance animation on the
        // same view.
        shimmerAnimator.start(swipeHintView);




        return firstPageView;
    }

    @Override
    public void onDestroyView() {
        // The shimmer repeats without end, so it is stopped with the page's views.
        shimmerAnimator.cancel();
        super.onDestroyView();
    }
}
