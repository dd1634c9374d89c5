/*
 * Shows a ComponentAdapter in a RecyclerView. Item count, row creation and binding are delegated
 * to the wrapped adapter, and the cursor is moved to each position before a row is bound. A
 * DataSetObserver on the wrapped adapter turns its change and invalidation signals into
 * RecyclerView notifications, and a pending callback can take the place of the next full refresh.
 * Clicks and long clicks on row roots go to an ItemClickListener.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CursorRecyclerAdapter extends RecyclerView.Adapter {
    private final ComponentAdapter cursorAdapter;
    private final Context context;
    private final ItemClickListener itemListener;
    private final DataObserver observer = new DataObserver();
    private boolean cursorInvalid;
    /**
     * Runs once, in place of notifyDataSetChanged, on the next change signal and is then cleared.
     */
    private Runnable pendingCallback;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemListener.onItemClick(v);
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return itemListener.onItemLongClick(v);
        }
    };

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public CursorRecyclerAdapter(Context context, ComponentAdapter cursorAdapter, ItemClickListener listener) {
        super();
        this.context = context;
        this.cursorAdapter = cursorAdapter;
        this.itemListener = listener;

        // Registered here and removed again in unregisterAdapterDataObserver.
        cursorAdapter.registerDataSetObserver(observer);
    }

    // nothing is shown while the cursor is invalidated
    @Override
    public int getItemCount() {
        return cursorInvalid ? 0 : cursorAdapter.getCount();
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = cursorAdapter.newView(context, cursorAdapter.getCursor(), parent);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    public void setPendingCallback(Runnable pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        // The cursor is moved first because bindView reads whatever row it sits on.
        // ListCursorAdapter may move it back one row again for rows after the sponsored slot.
        cursorAdapter.getCursor().moveToPosition(position);
        cursorAdapter.bindView(holder.itemView, context, cursorAdapter.getCursor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // The data observer is removed whenever any RecyclerView observer unregisters.
        cursorAdapter.unregisterDataSetObserver(this.observer);
    }

    public interface ItemClickListener {
        void onItemClick(View view);
        boolean onItemLongClick(View view);
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // A change means the cursor is usable again, so the item count goes back to the
            // wrapped adapter's count.
            cursorInvalid = false;
            if (pendingCallback != null) {
                pendingCallback.run();
                pendingCallback = null;
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorInvalid = true;
            notifyDataSetChanged();
        }

    }
}
