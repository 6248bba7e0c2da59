// Stand-in for BRVAH 2.9's BaseQuickAdapter (BaseRecyclerViewAdapterHelper, not served by a
// registry here): a RecyclerView adapter over a list, with one row layout, optional header views,
// load-more paging, a scale-in animation, and row clicks handed to the listener.OnItemClickListener
// that the RecyclerView holds.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Unlike BRVAH, this stub never adds a footer, empty view or load-more row, so every row is the
 * header block or a data item.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int SCALEIN = 0x00000002;
    protected static final int HEADER_VIEW = 0x00000111;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout headerLayout;
    private RecyclerView recyclerView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean loadMoreEnded;
    private int animationType = -1;
    private int lastAnimatedPosition = -1;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** data: the list itself (not a copy), of the items or of a subtype of them. */
    @SuppressWarnings("unchecked")
    public BaseQuickAdapter(int layoutResId, List<? extends T> data) {
        this.mData = data == null ? new ArrayList<>() : (List<T>) data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<? extends T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    // ---- data

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        loading = false;
        loadMoreEnded = false;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(Collection<? extends T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start + getHeaderLayoutCount(), items.size());
    }

    public void addData(int position, Collection<? extends T> items) {
        mData.addAll(position, items);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), items.size());
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    // ---- headers

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
        return headerLayout.getChildCount() - 1;
    }

    public void removeHeaderView(View header) {
        if (headerLayout != null) {
            headerLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public void removeAllHeaderView() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    // ---- load more: asked for when the last row is shown, until loadMoreEnd

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreEnabled = true;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * The gone flag is ignored: BRVAH shows a no-more-data footer unless gone is true, while this
     * stub only stops further requests.
     */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        loadMoreEnded = true;
    }

    /**
     * BRVAH shows a tap-to-retry footer on failure; here it only clears loading, so the next bind
     * of the last row asks again.
     */
    public void loadMoreFail() {
        loading = false;
    }

    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    // ---- views

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder = viewType == HEADER_VIEW ? createBaseViewHolder(headerLayout) : onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        if (viewType != HEADER_VIEW) {
            holder.itemView.setOnClickListener(v -> dispatchItemClick(holder, false));
            holder.itemView.setOnLongClickListener(v -> dispatchItemClick(holder, true));
        }
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            if (headerLayout.getParent() instanceof ViewGroup && headerLayout.getParent() != holder.itemView) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return;
        }
        int dataPosition = position - getHeaderLayoutCount();
        convert(holder, getItem(dataPosition));
        // Requests fire when the last data row is bound; BRVAH fires them from binding its own
        // load-more row, or earlier per its preload count.
        if (dataPosition == mData.size() - 1 && loadMoreListener != null && loadMoreEnabled && !loading && !loadMoreEnded) {
            loading = true;
            View host = recyclerView != null ? recyclerView : holder.itemView;
            host.post(loadMoreListener::onLoadMoreRequested);
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (animationType == SCALEIN && holder.getLayoutPosition() > lastAnimatedPosition) {
            lastAnimatedPosition = holder.getLayoutPosition();
            ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.5f, 1f).setDuration(300).start();
            ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.5f, 1f).setDuration(300).start();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> type = holderClass(getClass());
        if (type != null && type != BaseViewHolder.class) {
            try {
                for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    constructor.setAccessible(true);
                    if (params.length == 1 && View.class.isAssignableFrom(params[0])) {
                        return (K) constructor.newInstance(view);
                    }
                    if (params.length == 2 && params[0].isInstance(this) && View.class.isAssignableFrom(params[1])) {
                        return (K) constructor.newInstance(this, view);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private static Class<?> holderClass(Class<?> adapterClass) {
        for (Class<?> c = adapterClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        return null;
    }

    // ---- clicks, handed to the RecyclerView's listener.OnItemClickListener(s)

    private boolean dispatchItemClick(K holder, boolean longClick) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        // BRVAH's listener.OnItemClickListener finds taps itself as a RecyclerView touch listener;
        // this stub instead reads that RecyclerView's private touch-listener list by reflection
        // and calls each click listener it holds from the row's own click handlers.
        List<OnItemClickListener> listeners = itemClickListeners();
        if (position < 0) {
            return false;
        }
        for (OnItemClickListener listener : listeners) {
            if (longClick) {
                listener.onItemLongClick(this, holder.itemView, position);
            } else {
                listener.onSimpleItemClick(this, holder.itemView, position);
            }
        }
        return !listeners.isEmpty();
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (position >= 0) {
            for (OnItemClickListener listener : itemClickListeners()) {
                listener.onItemChildClick(this, view, position);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<OnItemClickListener> itemClickListeners() {
        if (recyclerView == null) {
            return Collections.emptyList();
        }
        List<OnItemClickListener> found = new ArrayList<>();
        try {
            Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            for (Object listener : (List<Object>) field.get(recyclerView)) {
                if (listener instanceof OnItemClickListener) {
                    found.add((OnItemClickListener) listener);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
