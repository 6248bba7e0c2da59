package com.norvirex.android.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the screen with a message (and a title above it) and up to two actions;
 * it stays until an action dismisses it.
 */
public class Flashbar {
    public enum Gravity { TOP, BOTTOM }

    /** Hears a tap on one of the bar's actions. */
    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final LinearLayout view;

    private Flashbar(LinearLayout view) {
        this.view = view;
    }

    /** Shows the bar over the activity's content; an action with empty text is left out. */
    public static Flashbar show(Activity activity, int color, String title, String message,
                                String positiveText, OnActionTapListener positive,
                                String negativeText, OnActionTapListener negative) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(color);
        Flashbar flashbar = new Flashbar(bar);
        TextView text = new TextView(activity);
        text.setText(TextUtils.isEmpty(title) ? message : title + "\n" + message);
        text.setTextColor(Color.BLACK);
        bar.addView(text);
        LinearLayout actions = new LinearLayout(activity);
        addAction(actions, flashbar, positiveText, positive);
        addAction(actions, flashbar, negativeText, negative);
        bar.addView(actions);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, params);
        return flashbar;
    }

    private static void addAction(LinearLayout actions, Flashbar flashbar, String text, OnActionTapListener listener) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(actions.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onActionTapped(flashbar);
        });
        actions.addView(button);
    }

    public void dismiss() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setVisibility(View.GONE);
    }
}
