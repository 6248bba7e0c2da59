// Stand-in for BRVAH 2.9's BaseItemDraggableAdapter: rows that can be dragged to a new place,
// from a toggle view or by long press, reported to an OnItemDragListener.
package com.chad.library.adapter.base;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private ItemTouchHelper itemTouchHelper;
    private int toggleViewId;
    private boolean dragOnLongPress = true;
    private boolean itemDraggable;
    private OnItemDragListener dragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
        this.itemDraggable = true;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.dragListener = listener;
    }

    public boolean isItemDraggable() {
        return itemDraggable;
    }

    public boolean isDragOnLongPressEnabled() {
        return dragOnLongPress;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(K holder, int position) {
        super.onBindViewHolder(holder, position);
        if (itemTouchHelper == null || !itemDraggable || toggleViewId == 0 || holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        View toggle = holder.getView(toggleViewId);
        // With dragOnLongPress and a toggle view, BRVAH starts the drag on a long click of the
        // toggle only; this stub leaves the toggle alone and lets the callback's long press drag
        // from anywhere on the row.
        if (toggle != null && !dragOnLongPress) {
            toggle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder);
                }
                return false;
            });
        }
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (dragListener != null) {
            dragListener.onItemDragStart(holder, holder.getAdapterPosition() - getHeaderLayoutCount());
        }
    }

    /** Moves the dragged row's item to the target's place in the data. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition() - getHeaderLayoutCount();
        int to = target.getAdapterPosition() - getHeaderLayoutCount();
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        if (dragListener != null) {
            dragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (dragListener != null) {
            dragListener.onItemDragEnd(holder, holder.getAdapterPosition() - getHeaderLayoutCount());
        }
    }
}
