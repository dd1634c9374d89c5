/*
 * Base for cursor-backed component lists. It inflates rows from a given layout, stores a holder
 * subclass in each row's tag, binds the label and icon through Glide, and builds the per-row popup
 * menus. Rows are read by pointing one reusable item object at the cursor, so a returned component
 * stays valid only until the next read. Menu choices are forwarded to a ComponentListener and
 * logged through Analytics.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.model.AppItem;
import net.garsatix.myappfinder.model.Item;
import net.garsatix.myappfinder.model.WebAppItem;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.DeviceUtils;
import net.garsatix.myappfinder.data.MaskTransformation;
import net.garsatix.myappfinder.data.WebAppFiles;

import timber.log.Timber;

public abstract class ComponentAdapter<T extends AppItem> extends CursorAdapter {
    protected final ComponentListener listener;
    protected final LayoutInflater inflater;
    /**
     * Resource id of the image shown while Glide loads. It is taken from the theme attribute, or
     * from the bundled default when the theme does not set it.
     */
    private final int placeholderIcon;
    private int layoutId;
    private T reusableComponent;

    public ComponentAdapter(Context context, Cursor c, ComponentListener listener, T component, int layoutId) {
        // The third argument turns on auto-requery, so the adapter follows content changes of the
        // cursor it holds.
        super(context, c, true);
        this.listener = listener;
        this.reusableComponent = component;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);

        TypedArray a = context.obtainStyledAttributes(
                new int[]{R.attr.componentIconPlaceHolder});

        int defaultIcon = R.drawable.place_holder_icon;
        // Index 0 matches the single attribute requested above. The TypedArray has to be recycled
        // once the value is read.
        this.placeholderIcon = a.getResourceId(0, defaultIcon);
        a.recycle();
    }

    /**
     * Keeps the anchor row marked as selected while its popup is open, and clears the mark when
     * the popup is dismissed.
     */
    private void setSelectedWhilePopup(final View v, final PopupMenu popup) {
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                v.setSelected(false);
            }
        });
        v.setSelected(true);
    }

    /**
     * Menu for rows whose component id is a URL, offering only tags and remove. The row is read
     * again at click time, as for installed apps.
     */
    private void showWebAppMenu(final View v, final int position) {
        final Context context = v.getContext();
        PopupMenu popup = new PopupMenu(context, v, Gravity.NO_GRAVITY);
        popup.getMenuInflater().inflate(R.menu.component_popup_web_app, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean resolved = true;
                T clicked = getComponent(position);
                switch (item.getItemId()) {
                    case R.id.menu_tags:
                        Analytics.trackButtonPress(R.string.t_label_tags_option);
                        listener.onTagsRequested(clicked);
                        break;
                    case R.id.menu_uninstall:
                        Analytics.trackButtonPress(R.string.t_label_web_app_remove_option);
                        listener.onUninstallRequested(clicked);
                        break;
                    default:
                        resolved = false;
                        break;
                }
                // Returning false for ids not handled here lets the menu pass the click on to its
                // default handling.
                return resolved;
            }
        });
        popup.show();
        setSelectedWhilePopup(v, popup);

        Analytics.trackButtonPress(R.string.t_label_sponsored_component_options);
    }

    /**
     * Sponsored rows are not cursor rows, so the item object itself is captured and passed on. Its
     * adapter position is passed too, for the hide callback.
     */
    private void showSponsoredMenu(final View v, final WebAppItem sponsored, final int position) {
        final Context context = v.getContext();
        PopupMenu popup = new PopupMenu(context, v, Gravity.NO_GRAVITY);
        popup.getMenuInflater().inflate(R.menu.component_popup_sponsored, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean resolved = true;
                switch (item.getItemId()) {
                    case R.id.menu_hide:
                        Analytics.trackButtonPress(R.string.t_label_sponsored_app_hide_option);
                        listener.onSponsoredHide(sponsored, position);
                        break;
                    case R.id.menu_store:
                        Analytics.trackButtonPress(R.string.t_label_view_store_option);
                        listener.onStoreRequested(sponsored);
                        break;
                    default:
                        resolved = false;
                        break;
                }
                return resolved;
            }
        });

        popup.show();
        setSelectedWhilePopup(v, popup);

        Analytics.trackButtonPress(R.string.t_label_sponsored_component_options);
    }

    /**
     * Goes through getItem, so a subclass that inserts extra rows (ListCursorAdapter) gets the
     * cursor moved to the right row first. The cast only holds when the position maps to a cursor
     * row.
     */
    public T getComponent(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return readComponent(cursor);
    }

    // the same instance is reused for every row
    public T readComponent(Cursor cursor) {
        // Callers must take what they need before another row is read, because the next call
        // repoints this same object.
        reusableComponent.setCursor(cursor);
        return reusableComponent;
    }

    /**
     * Each subclass returns its own holder type; newView stores it as the row tag, and the
     * subclass's bindView casts it back.
     */
    protected abstract ViewHolder createViewHolder(View view);

    /**
     * Picks the menu by what sits at the position: a sponsored item, a row whose component id is a
     * URL, or an installed app. The cursor is checked to be open and on a row before it is read;
     * otherwise only an error is logged.
     */
    public void showItemMenu(View v, final int position) {
        Object item = getItem(position);
        if (item instanceof WebAppItem) {
            showSponsoredMenu(v, (WebAppItem) item, position);
            return;
        }

        Cursor cursor = (Cursor) item;
        if (!cursor.isBeforeFirst() && !cursor.isAfterLast() && !cursor.isClosed()) {
            final T component = readComponent(cursor);
            if (WebAppFiles.isUrl(component.getComponentId())) {
                // web app
                showWebAppMenu(v, position);
                return;
            }

            final Context context = v.getContext();
            PopupMenu popup = new PopupMenu(context, v, Gravity.NO_GRAVITY);
            popup.getMenuInflater().inflate(R.menu.component_popup, popup.getMenu());
            // On platforms before Marshmallow, the info entry gets a different title.
            if (!DeviceUtils.isMarshmallowOrLater()) {
                popup.getMenu().findItem(R.id.menu_info).setTitle(R.string.app_info_under_marshmallow);
            }
            // System apps get neither the uninstall entry nor the store entry.
            if (component.isSystem()) {
                popup.getMenu().findItem(R.id.menu_uninstall).setVisible(false);
                popup.getMenu().findItem(R.id.menu_store).setVisible(false);
            } else {
                Intent playLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="));
                // The store entry is also hidden when no activity can handle the store link.
                if (playLinkIntent.resolveActivity(context.getPackageManager()) == null) {
                    popup.getMenu().findItem(R.id.menu_store).setVisible(false);
                }
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean resolved = true;
                    // getComponent moves the cursor back to this position, because the shared item
                    // may point at another row by the time an entry is chosen.
                    T clicked = getComponent(position);
                    switch (item.getItemId()) {
                        case R.id.menu_info:
                            Analytics.trackButtonPress(R.string.t_label_app_info_option);
                            listener.onInfoRequested(clicked);
                            break;
                        case R.id.menu_uninstall:
                            Analytics.trackButtonPress(R.string.t_label_app_uninstall_option);
                            listener.onUninstallRequested(clicked);
                            break;
                        case R.id.menu_store:
                            Analytics.trackButtonPress(R.string.t_label_view_store_option);
                            listener.onStoreRequested(clicked);
                            break;
                        case R.id.menu_tags:
                            Analytics.trackButtonPress(R.string.t_label_tags_option);
                            listener.onTagsRequested(clicked);
                            break;
                        case R.id.menu_hide:
                            Analytics.trackButtonPress(R.string.t_label_app_hide_option);
                            listener.onHideRequested(clicked);
                            break;
                        default:
                            resolved = false;
                            break;
                    }
                    return resolved;
                }
            });

            popup.show();
            setSelectedWhilePopup(v, popup);

            Analytics.trackButtonPress(R.string.t_label_component_options);
        } else {
            Timber.e("wrong cursor onItemClick");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(layoutId, parent, false);
        ViewHolder holder = createViewHolder(v);
        holder.setPlaceholder(placeholderIcon);
        v.setTag(holder);
        return v;
    }

    /**
     * Holds the icon and title found by the framework ids. The placeholder and the skip flag are
     * set once after creation and are read on every bind.
     */
    public static abstract class ViewHolder {
        final ImageView icon;
        final TextView title;
        private int placeholder;
        private boolean skipIconLoad;

        public ViewHolder(View v) {
            this.icon = (ImageView) v.findViewById(android.R.id.icon);
            this.title = (TextView) v.findViewById(android.R.id.title);
        }

        public void setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * Items without their own icon get a mask chosen by their id, unless the holder skips
         * that; hidden rows skip it. Passing the image key as signature makes Glide load again
         * when the key changes, instead of reusing a cached image for the same URI.
         */
        public void bind(Item component) {
            title.setText(component.getLabel());

            MaskTransformation mask = null;
            if (skipIconLoad || component.hasIcon()) {
                mask = null;
            } else {
                mask = MaskTransformation.forIndex(component.getId());
            }

            Timber.i("icon uri: %s", component.getIconUri());
            RequestOptions options = new RequestOptions();
            options = options.placeholder(placeholder).signature(component.getImageKey());
            if (mask != null) {
                options = options.transform(mask);
            }

            Glide.with(icon.getContext()).load(component.getIconUri()).apply(options).into(icon);
        }

        protected void setSkipIconLoad(boolean skipIconLoad) {
            this.skipIconLoad = skipIconLoad;
        }
    }

    /**
     * Callbacks for row and menu actions. onStoreRequested takes any Item, so sponsored rows can
     * use it as well.
     */
    public interface ComponentListener <T extends AppItem> {
        void onMenuRequested(View itemView, View menuButton);
        void onInfoRequested(T component);
        void onUninstallRequested(T component);
        void onStoreRequested(Item item);
        void onTagsRequested(T component);
        void onHideRequested(T component);
        void onSponsoredHide(WebAppItem sponsored, int position);
    }
}
