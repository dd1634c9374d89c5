// Stand-in for the design library's android.support.design.widget.NavigationView: a vertical framework
// LinearLayout that shows its menu's items as clickable rows (icon, title, the item's action view), placed
// before the children from XML. The menu is a framework menu (from android.widget.PopupMenu), so items
// with android:actionLayout carry their action views. Rows pick up later item changes (title,
// visibility, icon, enabled, checked) before the next frame is drawn.
package android.support.design.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    private final Menu menu;
    private final LinearLayout itemsView;
    private final List<Row> rows = new ArrayList<Row>();
    private OnNavigationItemSelectedListener listener;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A changed row cancels this frame so that the next one is laid out anew.
                    return !refreshRows();
                }
            };

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        menu = new PopupMenu(context, this).getMenu();
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(VERTICAL);
        addView(itemsView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Menu getMenu() {
        return menu;
    }

    /** Inflates a menu resource into the menu and shows its items as rows. */
    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
        buildRows();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    private void buildRows() {
        itemsView.removeAllViews();
        rows.clear();
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            addRow(item, !item.hasSubMenu());
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                for (int subIndex = 0; subIndex < subMenu.size(); subIndex++) {
                    addRow(subMenu.getItem(subIndex), true);
                }
            }
        }
        refreshRows();
    }

    private void addRow(final MenuItem item, boolean clickable) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinimumHeight((int) (48 * density));
        int padding = (int) (16 * density);
        view.setPadding(padding, 0, padding, 0);

        ImageView icon = new ImageView(context);
        int iconSize = (int) (24 * density);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd((int) (32 * density));
        view.addView(icon, iconParams);

        TextView title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Body2);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        view.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        View actionView = item.getActionView();
        if (actionView != null) {
            ViewParent parent = actionView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(actionView);
            }
            view.addView(actionView);
        }

        if (clickable) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, value, true)) {
                view.setBackgroundResource(value.resourceId);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener's result is dropped here, whereas in the design library a
                        // true result for a checkable item makes that item the checked one.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
        }

        itemsView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows.add(new Row(item, view, icon, title));
    }

    /** Copies each item's state into its row; true when something changed. */
    private boolean refreshRows() {
        boolean changed = false;
        for (Row row : rows) {
            changed |= row.refresh();
        }
        return changed;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private static class Row {
        final MenuItem item;
        final View view;
        final ImageView icon;
        final TextView title;

        Row(MenuItem item, View view, ImageView icon, TextView title) {
            this.item = item;
            this.view = view;
            this.icon = icon;
            this.title = title;
        }

        boolean refresh() {
            boolean changed = false;
            CharSequence text = item.getTitle() == null ? "" : item.getTitle();
            if (!TextUtils.equals(title.getText(), text)) {
                title.setText(text);
                changed = true;
            }
            int visibility = item.isVisible() ? VISIBLE : GONE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
                changed = true;
            }
            if (icon.getDrawable() != item.getIcon()) {
                icon.setImageDrawable(item.getIcon());
                changed = true;
            }
            int iconVisibility = item.getIcon() == null ? GONE : VISIBLE;
            if (icon.getVisibility() != iconVisibility) {
                icon.setVisibility(iconVisibility);
                changed = true;
            }
            if (view.isEnabled() != item.isEnabled()) {
                view.setEnabled(item.isEnabled());
                changed = true;
            }
            if (view.isActivated() != item.isChecked()) {
                view.setActivated(item.isChecked());
                changed = true;
            }
            return changed;
        }
    }
}
