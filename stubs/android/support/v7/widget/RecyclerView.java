// Stand-in for the support library's android.support.v7.widget.RecyclerView: a framework GridView that shows a RecyclerView.Adapter's rows, one column for a
// LinearLayoutManager and spanCount columns for a GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridView {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private final State state = new State();
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        // The grid's own DataSetObserver (registered by GridView.setAdapter) lays the rows out
        // again; this one stands for the attachment, so an adapter sees it unregistered on a swap.
    };
    private LayoutManager layoutManager;
    private boolean hasFixedSize;
    private int lastScrollOffset;

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A RecyclerView draws no list selector.
        setSelector(android.R.color.transparent);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The offset is estimated from row height, and onScrolled runs on every grid
                // scroll callback even when dy is 0, whereas the support RecyclerView reports the
                // exact pixels scrolled.
                int offset = computeScrollOffset();
                int dy = offset - lastScrollOffset;
                lastScrollOffset = offset;
                for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
                    listener.onScrolled(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    /**
     * Pixels scrolled from the top, estimated from the first child's row and height (rows of one
     * list are taken to be equally high).
     */
    private int computeScrollOffset() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int columns = Math.max(1, getNumColumns());
        int row = getFirstVisiblePosition() / columns;
        return row * first.getHeight() + getPaddingTop() - first.getTop();
    }

    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && !(adapter instanceof Adapter)) {
            throw new IllegalArgumentException("RecyclerView needs a RecyclerView.Adapter");
        }
        setAdapter((Adapter) adapter);
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            // A manager that is already attached elsewhere is silently taken over here, whereas
            // the support RecyclerView throws IllegalArgumentException for it.
            layout.recyclerView = this;
            setNumColumns(layout.spanCount());
        }
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Only a hint for the real view; kept but it changes nothing here. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        // setSelection brings the row to the top, whereas the support layout managers scroll only
        // as far as needed to make the position visible.
        setSelection(position);
    }

    /** The adapter position of a row view, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        return getPositionForView(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            // Only onDrawOver runs here; item offsets and onDraw, which the support class applies
            // around the rows, are never used.
            decoration.onDrawOver(canvas, this, state);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * RecyclerView.Adapter. It is also the grid's ListAdapter: getView makes a holder with
     * onCreateViewHolder once per row view (kept in the row's layout params) and binds it with
     * onBindViewHolder. Row views of another view type are not reused for a position.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private final List<AdapterDataObserver> observers = new ArrayList<AdapterDataObserver>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return NO_ID;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (AdapterDataObserver observer : new ArrayList<AdapterDataObserver>(observers)) {
                observer.onChanged();
            }
        }

        /** The grid lays out all rows again. */
        public final void notifyItemRemoved(int position) {
            super.notifyDataSetChanged();
            for (AdapterDataObserver observer : new ArrayList<AdapterDataObserver>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }

        @Override
        public final int getCount() {
            return getItemCount();
        }

        /** Rows carry no item object here; the adapter binds them itself. */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            VH holder = null;
            if (convertView != null && convertView.getLayoutParams() instanceof LayoutParams) {
                ViewHolder old = ((LayoutParams) convertView.getLayoutParams()).viewHolder;
                if (old != null && old.viewType == viewType) {
                    holder = (VH) old;
                }
            }
            if (holder == null) {
                holder = onCreateViewHolder(parent, viewType);
                holder.viewType = viewType;
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                LayoutParams params;
                if (lp instanceof LayoutParams) {
                    params = (LayoutParams) lp;
                } else if (lp != null) {
                    params = new LayoutParams(lp);
                } else {
                    params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.viewHolder = holder;
                holder.itemView.setLayoutParams(params);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    /** LayoutManager: decides the number of columns. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int spanCount() {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        /** Drawn after the rows. */
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    /**
     * Carries nothing here, unlike the support State, which reports the item count and scroll
     * data.
     */
    public static class State {
    }

    /**
     * LayoutParams of every row. The grid does not apply margins, so the margin fields stay 0 and
     * match the laid-out rows.
     */
    public static class LayoutParams extends AbsListView.LayoutParams {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        ViewHolder viewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * There is no onScrollStateChanged here, unlike the support listener, which also gets scroll
     * state changes.
     */
    public abstract static class OnScrollListener {
        /** dx is always 0 (rows scroll vertically). */
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
