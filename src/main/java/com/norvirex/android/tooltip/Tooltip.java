package com.norvirex.android.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a short text in a bubble under (or above) its anchor view, closed by a touch or after
 * its time; its callback hears when it shows, closes and hides.
 */
public final class Tooltip {
    private Tooltip() {
    }

    public enum Gravity {LEFT, RIGHT, TOP, BOTTOM, CENTER}

    public enum ClosePolicy {TOUCH_ANYWHERE_CONSUME, TOUCH_ANYWHERE_NO_CONSUME, TOUCH_INSIDE_CONSUME, TOUCH_NONE}

    public interface Callback {
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME;
        long showDuration;
        CharSequence text;
        Callback callback;
        Typeface typeface;

        public Builder(int id) {
            this.id = id;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** How it closes, and after how many milliseconds it closes by itself (0: never). */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder fitToScreen(boolean fit) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** The shown bubble. */
    public static final class TooltipView {
        private final Builder builder;
        private final PopupWindow popup;
        private final TextView textView;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.parseColor("#E0263238"));
            textView.setPadding(24, 16, 24, 16);
            if (builder.typeface != null) {
                textView.setTypeface(builder.typeface);
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    builder.closePolicy != ClosePolicy.TOUCH_NONE);
            popup.setOutsideTouchable(builder.closePolicy != ClosePolicy.TOUCH_NONE);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOnDismissListener(() -> {
                if (builder.callback != null) {
                    builder.callback.onTooltipClose(this, true, false);
                    builder.callback.onTooltipHidden(this);
                }
            });
            textView.setOnClickListener(v -> popup.dismiss());
        }

        public CharSequence getText() {
            return builder.text;
        }

        public boolean isShown() {
            return popup.isShowing();
        }

        public void show() {
            if (builder.anchor == null || builder.anchor.getWindowToken() == null) {
                if (builder.callback != null) builder.callback.onTooltipFailed(this);
                return;
            }
            popup.showAsDropDown(builder.anchor);
            if (builder.callback != null) builder.callback.onTooltipShown(this);
            if (builder.showDuration > 0) {
                textView.postDelayed(this::hide, builder.showDuration);
            }
        }

        public void hide() {
            popup.dismiss();
        }
    }
}
