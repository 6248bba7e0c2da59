package com.norvirex.android.showcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvirex.android.R;

/**
 * An app guide over the screen: a dim layer with a title, a description and a guide-language
 * link, and a marked area over the target view (oval for shape 0, rectangle otherwise).
 */
public class ShowcaseViewBuilder {
    private final Activity activity;
    private final View target;
    private final SparseArray<ShowcaseListener> listeners = new SparseArray<>();
    private int shape;
    private int margin;
    private String title;
    private String description;
    private String language;
    private View overlay;
    private boolean hasNextButton;
    private boolean hasSkipButton;

    public ShowcaseViewBuilder(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    public ShowcaseViewBuilder setShowcaseShape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShowcaseViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowcaseViewBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ShowcaseViewBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public ShowcaseViewBuilder setShowcaseMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** Shows the guide's Next button (a tap on it goes to the listener of its id, btnNext). */
    public ShowcaseViewBuilder hasNextButton(boolean hasNextButton) {
        this.hasNextButton = hasNextButton;
        return this;
    }

    /** Shows the guide's Skip button (a tap on it goes to the listener of its id, btnSkip). */
    public ShowcaseViewBuilder hasSkipButton(boolean hasSkipButton) {
        this.hasSkipButton = hasSkipButton;
        return this;
    }

    /** A tap on the target hides the guide and tells listener (with the target's id). */
    public ShowcaseViewBuilder setHideOnTargetClick(int targetId, ShowcaseListener listener) {
        listeners.put(targetId, listener);
        return this;
    }

    /** A tap on the guide's view viewId tells listener. */
    public ShowcaseViewBuilder addClickListenerOnView(int viewId, ShowcaseListener listener) {
        listeners.put(viewId, listener);
        return this;
    }

    public void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        overlay = LayoutInflater.from(activity).inflate(R.layout.layout_showcase, root, false);
        ((TextView) overlay.findViewById(R.id.tvShowCaseTitle)).setText(title);
        ((TextView) overlay.findViewById(R.id.tvShowCaseDescription)).setText(description);
        ((TextView) overlay.findViewById(R.id.tvShowCaseLanguage)).setText(language);
        overlay.setOnClickListener(v -> { });
        overlay.findViewById(R.id.btnNext).setVisibility(hasNextButton ? View.VISIBLE : View.GONE);
        overlay.findViewById(R.id.btnSkip).setVisibility(hasSkipButton ? View.VISIBLE : View.GONE);

        int[] at = new int[2];
        target.getLocationInWindow(at);
        View mark = new View(activity);
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(shape == 0 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        outline.setStroke(4, Color.WHITE);
        mark.setBackground(outline);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                target.getWidth() + 2 * margin, target.getHeight() + 2 * margin);
        params.leftMargin = at[0] - margin;
        params.topMargin = at[1] - margin;
        ((ViewGroup) overlay).addView(mark, params);
        ShowcaseListener onTarget = listeners.get(target.getId());
        mark.setOnClickListener(v -> {
            hide();
            if (onTarget != null) {
                onTarget.onShowCaseCleared(target.getId(), target);
            }
        });
        for (int i = 0; i < listeners.size(); i++) {
            int id = listeners.keyAt(i);
            View view = overlay.findViewById(id);
            ShowcaseListener listener = listeners.valueAt(i);
            if (view != null) {
                view.setOnClickListener(v -> listener.onShowCaseCleared(id, v));
            }
        }
        root.addView(overlay);
    }

    public void hide() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
