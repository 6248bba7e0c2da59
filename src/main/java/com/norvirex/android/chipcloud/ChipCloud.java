package com.norvirex.android.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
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
            TextView chip = new TextView(getContext());
            chip.setText(method.getPaymentMethod());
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

    private void onChipClick(int index) {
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
}
