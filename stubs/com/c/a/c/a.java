// Stand-in for the snackbar library's builder (not served); keeps the name the app calls.
// It shows a bar at the bottom of the activity's content and removes it after the duration.
package com.c.a.c;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a {

    private final Activity activity;
    private String message;
    private String actionText;
    private View.OnClickListener actionListener;
    private int actionColor = Color.WHITE;
    private int backgroundColor = Color.parseColor("#323232");
    private Integer messageColor;
    private long duration = 2000L;
    private int interpolatorId;
    private Typeface messageTypeface;
    private Typeface actionTypeface;
    private int messageAppearance;
    private int actionAppearance;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Message text. */
    public a a(String message) {
        this.message = message;
        return this;
    }

    /** Action text. */
    public a b(String actionText) {
        this.actionText = actionText;
        return this;
    }

    /** Action run on a tap of the action text; the bar is then dismissed. */
    public a a(View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    /** Action text colour. */
    public a a(int color) {
        this.actionColor = color;
        return this;
    }

    /** Bar background colour. */
    public a b(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Message text colour. */
    public a c(int color) {
        this.messageColor = color;
        return this;
    }

    /** How long the bar stays, in milliseconds. */
    public a a(long duration) {
        this.duration = duration;
        return this;
    }

    /** Interpolator resource of the slide-in animation. */
    public a d(int interpolatorId) {
        this.interpolatorId = interpolatorId;
        return this;
    }

    /** Message typeface. */
    public a a(Typeface typeface) {
        this.messageTypeface = typeface;
        return this;
    }

    /** Action typeface. */
    public a b(Typeface typeface) {
        this.actionTypeface = typeface;
        return this;
    }

    /** Message text appearance (style resource). */
    public a e(int appearance) {
        this.messageAppearance = appearance;
        return this;
    }

    /** Action text appearance (style resource). */
    public a f(int appearance) {
        this.actionAppearance = appearance;
        return this;
    }

    /** Shows the bar. */
    public void a() {
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(backgroundColor);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        if (messageAppearance != 0) {
            messageView.setTextAppearance(activity, messageAppearance);
        }
        if (messageColor != null) {
            messageView.setTextColor(messageColor);
        }
        if (messageTypeface != null) {
            messageView.setTypeface(messageTypeface);
        }
        messageView.setText(message);
        bar.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (bar.getParent() != null) {
                    content.removeView(bar);
                }
            }
        };

        if (actionText != null) {
            TextView actionView = new TextView(activity);
            if (actionAppearance != 0) {
                actionView.setTextAppearance(activity, actionAppearance);
            }
            actionView.setTextColor(actionColor);
            if (actionTypeface != null) {
                actionView.setTypeface(actionTypeface);
            }
            actionView.setText(actionText);
            actionView.setPadding(padding, 0, 0, 0);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClick(v);
                    }
                    dismiss.run();
                }
            });
            bar.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (interpolatorId != 0) {
            TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            slideIn.setDuration(250);
            slideIn.setInterpolator(AnimationUtils.loadInterpolator(activity, interpolatorId));
            bar.startAnimation(slideIn);
        }
        new Handler(Looper.getMainLooper()).postDelayed(dismiss, duration);
    }
}
