/*
 * Shows recently updated components with their change notes, update time, and buttons to launch
 * the app, open the store or show the menu. Binding a row starts a load through
 * RecentChangeBinder, which receives the holder; the holder offers showLoading and
 * showRecentChange to display the result. Clicks from every row go to one onClick, which maps view
 * ids to RecentChangeListener calls.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.model.RecentAppItem;
import net.garsatix.myappfinder.data.RecentChangeBinder;
import net.garsatix.myappfinder.io.model.RecentChange;

public class RecentChangeAdapter extends ComponentAdapter<RecentAppItem> implements View.OnClickListener {
    private final RecentChangeListener recentChangeListener;
    private final RecentChangeBinder recentChangeLoader;


    public RecentChangeAdapter(Context context, RecentChangeListener listener, RecentChangeBinder loader) {
        super(context, null, listener, RecentAppItem.getInstance(), R.layout.list_item_updated_components);
        this.recentChangeListener = listener;
        recentChangeLoader = loader;
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        RecentChangeViewHolder holder = new RecentChangeViewHolder(v);
        // Only the menu button is wired here; the icon, title, launch and store views are wired in
        // the holder constructor.
        holder.menuButton.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RecentAppItem component = readComponent(cursor);
        RecentChangeViewHolder holder = (RecentChangeViewHolder) view.getTag();
        holder.bindComponent(component);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_store:
                // The store button carries its row position as its tag, set in bindComponent, so
                // the row is read again at click time.
                Integer position = (Integer) view.getTag();
                RecentAppItem component = getComponent(position);
                recentChangeListener.onStoreRequested(component);
                break;
            case R.id.menu:
                recentChangeListener.onMenuRequested((View)view.getParent(), view);
                break;
            case android.R.id.icon:
            case R.id.app_launch:
                // The icon and launch button sit directly in the row, so their parent is the row
                // view. The title is nested one level deeper.
                recentChangeListener.onItemTapped((ViewGroup) view.getParent(), view);
                break;
            case android.R.id.title:
                recentChangeListener.onItemTapped((ViewGroup) view.getParent().getParent(), view);
                break;
        }
    }

    public interface RecentChangeListener extends ComponentListener<RecentAppItem> {
        void onItemTapped(ViewGroup itemView, View target);
    }

    /**
     * Reuses the list holder's icon, title, updated label and menu button, and adds views for the
     * change text, the update time and the launch and store buttons.
     */
    public class RecentChangeViewHolder extends AppListAdapter.AppViewHolder {
        private final View launchButton;
        private final View storeButton;
        private final RelativeTimeTextView updatedAtText;
        private final TextView recentChangeText;
        public final View rootView;

        public RecentChangeViewHolder(View v) {
            super(v);
            this.rootView = v;
            recentChangeText = (TextView) v.findViewById(R.id.recent_change);
            updatedAtText = (RelativeTimeTextView) v.findViewById(R.id.updated_at);
            launchButton = v.findViewById(R.id.app_launch);
            storeButton = v.findViewById(R.id.play_store);

            icon.setOnClickListener(RecentChangeAdapter.this);
            title.setOnClickListener(RecentChangeAdapter.this);
            launchButton.setOnClickListener(RecentChangeAdapter.this);
            storeButton.setOnClickListener(RecentChangeAdapter.this);
        }

        public void showLoading() {
            recentChangeText.setText(R.string.loading);
            storeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bindComponent(RecentAppItem component) {
            super.bindComponent(component);
            // The inherited updated label is hidden, since this list shows the update time
            // instead.
            updatedLabel.setVisibility(View.GONE);
            // The menu and store buttons keep the item position so that a click can read the row
            // again.
            menuButton.setTag(component.getPosition());

            long updatedAt = component.getUpdatedAt();
            // Loading is handed to the binder together with this holder, so results for this row
            // can come back after bind returns.
            recentChangeLoader.loadRecentChange(this, component.getPackageName(), updatedAt);
            updatedAtText.setReferenceTime(updatedAt);

            storeButton.setTag(component.getPosition());
        }

        /**
         * null means loading failed and empty content means there are no notes. The store button
         * is visible only when a result exists and is not marked as not found.
         */
        public void showRecentChange(RecentChange recentChange) {
            if (recentChange == null) {
                recentChangeText.setText(R.string.loading_failed);
            } else if (recentChange.content.length() > 0) {
                // Newlines become line breaks because HTML rendering collapses plain newlines.
                // Links in the text are then made clickable.
                recentChangeText.setText(Html.fromHtml(recentChange.content.replace("\n", "<br />")));
                Linkify.addLinks(recentChangeText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            } else {
                recentChangeText.setText(R.string.no_recent_changes);
            }

            if (recentChange != null && !recentChange.isNotFound) {
                storeButton.setVisibility(View.VISIBLE);
            } else {
                storeButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
