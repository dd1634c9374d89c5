/*
 * Lists hidden components, each row with a button to unhide it and one to open its settings; icons
 * in these rows are loaded without a mask. Taps on the icon, title, unhide and settings views all
 * land in one onClick, which tells them apart by id and calls the HiddenComponentListener with the
 * row view.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.model.HiddenAppItem;

public class HiddenComponentAdapter extends ComponentAdapter<HiddenAppItem> implements View.OnClickListener {
    private final HiddenComponentListener hiddenListener;

    public HiddenComponentAdapter(Context context, HiddenComponentListener listener) {
        super(context, null, listener, new HiddenAppItem(), R.layout.list_item_hidden_components);
        this.hiddenListener = listener;
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new HiddenViewHolder(v);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HiddenAppItem hidden = readComponent(cursor);

        HiddenViewHolder holder = (HiddenViewHolder) view.getTag();
        holder.bindHidden(hidden);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unhidden:
                // The unhide button and the icon sit directly in the row, so their parent is the
                // row view. The title is nested one level deeper, which is why two getParent calls
                // are needed below.
                hiddenListener.onUnhideRequested((ViewGroup) view.getParent(), view);
                break;
            case R.id.app_settings:
                // The settings button carries its row position as its tag, set in bindHidden.
                Integer position = (Integer) view.getTag();
                HiddenAppItem hidden = getComponent(position);
                hiddenListener.onInfoRequested(hidden);
                break;
            case android.R.id.icon:
                hiddenListener.onItemTapped((ViewGroup) view.getParent(), view);
                break;
            case android.R.id.title:
                hiddenListener.onItemTapped((ViewGroup) view.getParent().getParent(), view);
                break;
        }
    }

    public interface HiddenComponentListener extends ComponentListener<HiddenAppItem> {
        void onUnhideRequested(ViewGroup itemView, View target);
        void onItemTapped(ViewGroup itemView, View target);
    }

    public class HiddenViewHolder extends ViewHolder {
        private final View unhideButton;
        private final View settingsButton;
        public final View rootView;

        public HiddenViewHolder(View v) {
            super(v);
            // Turns off the mask for items without an icon, so hidden rows show their icons
            // unmasked.
            setSkipIconLoad(true);
            this.rootView = v;
            unhideButton = v.findViewById(R.id.unhidden);
            settingsButton = v.findViewById(R.id.app_settings);

            icon.setOnClickListener(HiddenComponentAdapter.this);
            title.setOnClickListener(HiddenComponentAdapter.this);
            unhideButton.setOnClickListener(HiddenComponentAdapter.this);
            settingsButton.setOnClickListener(HiddenComponentAdapter.this);
        }

        public void bindHidden(HiddenAppItem component) {
            super.bind(component);

            // Stores the item's position on the button so a settings click can read that row again
            // later.
            settingsButton.setTag(component.getPosition());
        }
    }
}
