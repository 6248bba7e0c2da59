package com.norvirex.android.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.SettlePaymentMethodModel;

import java.util.List;

/** A row of chips of which one at a time is chosen; its listener hears each change. */
public class ChipCloud extends LinearLayout {
    private ChipListener chipListener;
    private int selected = -1;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used by the tournament schedule
        android.content.res.TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ChipCloud);
        multiSelect = attributes.getInt(R.styleable.ChipCloud_selectMode, 0) == 1;
        attributes.recycle();
    }

    public ChipListener getChipListener() {
        return chipListener;
    }

    public void setChipListener(ChipListener chipListener) {
        this.chipListener = chipListener;
    }

    /** One chip for each way to settle, named by it. */
    public void addSettlePaymentChips(List<SettlePaymentMethodModel> methods) {
        for (SettlePaymentMethodModel method : methods) {
            addChip(method.getPaymentMethod());
        }
    }

    private void onChipClick(int index) {
        // Used by the tournament schedule
        if (multiSelect) {
            View chip = getChildAt(index);
            chip.setSelected(!chip.isSelected());
            if (chipListener != null) {
                if (chip.isSelected()) chipListener.chipSelected(index);
                else chipListener.chipDeselected(index);
            }
            return;
        }
        if (selected >= 0) {
            getChildAt(selected).setSelected(false);
            if (chipListener != null) chipListener.chipDeselected(selected);
        }
        if (selected == index) {
            selected = -1;
            return;
        }
        selected = index;
        getChildAt(index).setSelected(true);
        if (chipListener != null) chipListener.chipSelected(index);
    }

    // Used by the tournament schedule
    /** multi (layout attribute selectMode): any number of chips are chosen, each click toggles one. */
    private boolean multiSelect;

    /** One chip for each text. */
    public void addStringListChips(List<String> texts) {
        for (String text : texts) {
            addChip(text);
        }
    }

    /** One chip for each match type, named by its title. */
    public void addChipsMatchType(List<com.norvirex.norvirex.model.TitleValueModel> types) {
        for (com.norvirex.norvirex.model.TitleValueModel type : types) {
            addChip(type.getTitle());
        }
    }

    /** Chooses the chip as a click would (the listener hears it). */
    public void setSelectedChip(int index) {
        if (index < getChildCount() && !getChildAt(index).isSelected()) {
            onChipClick(index);
        }
    }

    private void addChip(String text) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setBackgroundResource(R.drawable.chip_background);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        chip.setPadding(2 * padding, padding, 2 * padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(padding);
        int index = getChildCount();
        chip.setOnClickListener(v -> onChipClick(index));
        addView(chip, params);
    }
}
