/*
 * Adds a menu button to each row of the list cursor adapter, and taps on it go back to the shared
 * listener with the row view and the button. The sponsored slot comes from the list position in
 * remote config rather than the grid one used by the base class.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.view.View;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.RemoteConfig;

public class AppListAdapter extends ListCursorAdapter implements View.OnClickListener {

    public AppListAdapter(Context context, ComponentListener listener) {
        super(context, listener, false, R.layout.list_item_app);
    }

    @Override
    protected int getSponsoredPosition() {
        return RemoteConfig.getInstance().nextListPosition();
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        AppViewHolder holder = new AppViewHolder(v);
        holder.menuButton.setOnClickListener(this);
        return holder;
    }

    public static class AppViewHolder extends ListViewHolder {
        final View menuButton;
        public AppViewHolder(View v) {
            super(v);
            this.menuButton = v.findViewById(R.id.menu);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                // The button's direct parent is handed over as the row view.
                listener.onMenuRequested((View)view.getParent(), view);
                break;
        }
    }
}
