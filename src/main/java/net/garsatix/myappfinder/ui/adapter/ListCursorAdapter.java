/*
 * Inserts an optional sponsored row into a component cursor list. The row goes to a position from
 * remote config, is counted in getCount, is returned by getItem as a WebAppItem, and is bound with
 * a sponsored label. Cursor rows after it are shifted by one, so adapter position p shows cursor
 * row p-1. sponsoredPosition and sponsoredComponent are set and cleared together, and count, item
 * lookup and binding all read them.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.model.RecentAppItem;
import net.garsatix.myappfinder.model.WebAppItem;
import net.garsatix.myappfinder.data.RemoteConfig;
import net.garsatix.myappfinder.ui.SponsoredManager;

public class ListCursorAdapter extends ComponentAdapter<RecentAppItem> {
    private boolean selectFirst;
    /**
     * -1 means there is no sponsored row.
     */
    private int sponsoredPosition = -1;
    private WebAppItem sponsoredComponent;

    public static class ListViewHolder extends ViewHolder {
        final TextView updatedLabel;
        public ListViewHolder(View v) {
            super(v);
            this.updatedLabel = (TextView) v.findViewById(R.id.updated);
        }

        public void bindComponent(RecentAppItem component) {
            super.bind(component);

            if (component.isRecent()) {
                updatedLabel.setText(R.string.updated);
                updatedLabel.setVisibility(View.VISIBLE);
            } else {
                updatedLabel.setVisibility(View.GONE);
            }
        }

        public void bindSponsored(WebAppItem sponsored) {
            super.bind(sponsored);

            updatedLabel.setText(R.string.sponsored);
            updatedLabel.setVisibility(View.VISIBLE);
        }
    }

    public ListCursorAdapter(Context context, ComponentListener listener, boolean selectFirst, int layoutId) {
        super(context, null, listener, RecentAppItem.getInstance(), layoutId);
        this.selectFirst = selectFirst;
    }

    private void updateSelection(View view, Cursor cursor) {
        // Both branches set the flag, because a recycled row view may still carry the selection
        // from an earlier row.
        if (selectFirst && cursor.getPosition() == 0) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

    protected int getSponsoredPosition() {
        return RemoteConfig.getInstance().nextGridPosition();
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new ListViewHolder(v);
    }

    public void copyFrom(ListCursorAdapter oldAdapter) {
        selectFirst = oldAdapter.selectFirst;
        // Takes over the other adapter's cursor, so a new layout can show the same data.
        swapCursor(oldAdapter.getCursor());
    }

    public void setSelectFirst(boolean selectFirst) {
        this.selectFirst = selectFirst;
    }

    public void clearSponsored(int appCount) {
        sponsoredPosition = -1;
        sponsoredComponent = null;
    }

    /**
     * A sponsored row is kept only when allowed is true, remote config allows it and a candidate app
     * exists. In every other case both fields are cleared together.
     */
    public void updateSponsored(boolean allowed) {
        boolean hasSponsored = false;
        if (allowed && RemoteConfig.getInstance().shouldShowSponsored()) {
            hasSponsored = true;
        }
        if (hasSponsored) {
            sponsoredComponent = SponsoredManager.getInstance().pickRandomApp();
            if (sponsoredComponent != null) {
                sponsoredPosition = getSponsoredPosition();
                return;
            }
        }

        sponsoredPosition = -1;
        sponsoredComponent = null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // With the slot at 2, position 2 shows the sponsored app, position 1 shows cursor row 1
        // and position 3 shows cursor row 2.
        if (sponsoredPosition > -1) {
            int cPosition = cursor.getPosition();
            if (cPosition == sponsoredPosition) {
                ListViewHolder holder = (ListViewHolder) view.getTag();
                holder.bindSponsored(sponsoredComponent);
                return;
            } else if (cPosition > sponsoredPosition) {
                // rows after the sponsored slot read the previous cursor row
                cursor.moveToPosition(cPosition - 1);
            }
        }

        RecentAppItem component = readComponent(cursor);
        ListViewHolder holder = (ListViewHolder) view.getTag();
        holder.bindComponent(component);

        updateSelection(view, cursor);
    }

    @Override
    public int getCount() {
        int cCount = super.getCount();
        // The sponsored row is counted only when the cursor has rows and the slot is not past the
        // end. With 5 rows, a slot of 5 gives 6 items and a slot of 6 stays at 5.
        if (cCount > 0 && sponsoredPosition > -1 && sponsoredPosition <= cCount) {
            return cCount + 1;
        }

        return cCount;
    }

    @Override
    public Object getItem(int pos) {
        if (sponsoredPosition > -1) {
            if (pos == sponsoredPosition) {
                return sponsoredComponent;
            } else if (pos > sponsoredPosition) {
                // super.getItem moves the cursor to pos, and it is then moved back one row; with
                // the slot at 2, position 4 returns cursor row 3.
                Cursor cursor = (Cursor) super.getItem(pos);
                cursor.moveToPosition(pos - 1);
                return cursor;
            }
        }

        return super.getItem(pos);
    }
}
