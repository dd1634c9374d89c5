/*
 * Wires the main screen's views to the activity and keeps their state in step. The constructor
 * binds the toolbar, list, search field, keyboard toggle and sort spinner, and shows a small "new"
 * marker on the toolbar until the navigation drawer has been opened once. The drawer contents, the
 * enter hint and the empty view are built lazily: initNavigation sets up the drawer only once, and
 * the hint and empty views are inflated from their stubs on first show and only toggled
 * afterwards. Sort changes are stored in UsageManager and trigger the activity's list refresh, and
 * a scroll listener moves the toolbar with the top of the list.
 */
package net.garsatix.myappfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.DeviceUtils;

public class MainScreenController
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    final Toolbar toolbar;
    final RecyclerView recyclerView;
    final EditText searchInput;

    private final ImageButton keyboardToggle;
    private final MainActivity activity;
    private final Spinner sortSpinner;

    /**
     * Set only by setupNavigation, and a non-null switch marks the drawer as set up.
     * updatedAppsCount is also null until then, so setUpdatedCount needs initNavigation to have
     * run first.
     */
    private SwitchCompat appsOnStatusSwitch;
    private NavigationView navigationView;
    private TextView updatedAppsCount;
    private View enterHintView;
    private View emptyView;
    /**
     * True only while the enter hint is shown. It is set only after enterHintView exists, so
     * scrollHintBy never touches a null view.
     */
    private boolean scrollEnabled;

    private ViewGroup newPointView;

    public MainScreenController(MainActivity activity) {
        this.activity = activity;
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        activity.setTitle("");

        recyclerView = (RecyclerView) activity.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new ToolbarScrollListener(toolbar));
        searchInput = (EditText) activity.findViewById(android.R.id.input);
        keyboardToggle = (ImageButton) activity.findViewById(R.id.keyboard_up_down);
        keyboardToggle.setOnClickListener(this);

        String[] sortItems = activity.getResources().getStringArray(R.array.sorts);
        sortSpinner = (Spinner) activity.findViewById(R.id.sort_spinner);
        sortSpinner.setAdapter(new ArrayAdapter(activity, R.layout.list_item_sort, sortItems));
        // A stored sort order past the end of the spinner's items falls back to 0: with four items
        // and a stored 5, item 0 is selected.
        int sortOrder = UsageManager.getInstance().getSortOrder();
        sortSpinner.setSelection(sortOrder >= sortSpinner.getCount() ? 0 : sortOrder);
        // The listener is attached after setSelection. The spinner still reports its initial
        // selection once laid out, and onItemSelected ignores that report when it equals the
        // stored order.
        sortSpinner.setOnItemSelectedListener(this);

        if (!UsageManager.getInstance().isNavigationOpened()) {
            showNewPoint(activity);
        }
    }

    /**
     * Focus on the search field is taken to mean the keyboard is up, so the toggle hides the
     * keyboard when the field is focused and shows it otherwise.
     */
    private void toggleKeyboard(View view) {
        if (searchInput.isFocused()) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    /**
     * Colors the spinner's selected text, its first child, with the theme's primary text color.
     * Before the spinner has a child there is nothing to color.
     */
    private void styleSpinnerText(AdapterView<?> parent) {
        TypedValue tv = new TypedValue();
        Context context = parent.getContext();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        int primaryTextColor = tv.data;

        View child = parent.getChildAt(0);
        if (child != null) {
            ((TextView) child).setTextColor(primaryTextColor);
        }
    }

    private void showNewPoint(final MainActivity activity) {
        // Posted to the toolbar so it runs after layout, when the toolbar's children and the
        // spinner have real widths.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                newPointView = (ViewGroup) activity.getLayoutInflater()
                        .inflate(R.layout.stub_new_point, toolbar, false);
                toolbar.addView(newPointView);
                // The marker's width is read from its layout params, not measured.
                width = newPointView.getLayoutParams().width;

                // Place the point over the first toolbar image button, if there is one
                int point = 0;
                int count = toolbar.getChildCount();
                // Index 0 is skipped. For a 168-pixel button and a 24-pixel marker, point is
                // 168*2/3 - 12 = 100.
                for (int i = 1; i < count; i++) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof ImageButton) {
                        point = ((child.getWidth() * 2) / 3) - (width / 2);
                        break;
                    }
                }
                // With no image button, or a result below 1, the point falls back to half the
                // marker width plus the b3 dimension.
                if (point < 1) {
                   point = (width / 2) +
                           activity.getResources().getDimensionPixelSize(R.dimen.b3);
                }
                // The final offset subtracts the spinner's width and left edge: a point of 100
                // with a spinner 200 wide at left 40 gives -140.
                newPointView.setTranslationX(point +
                        -sortSpinner.getWidth() - sortSpinner.getLeft());

                Animation anim =
                        AnimationUtils.loadAnimation(activity, R.anim.new_point_show);
                // Only the marker's first child is animated.
                newPointView.getChildAt(0).startAnimation(anim);
            }
        });
    }

    /**
     * Searches the Play Store for the trimmed, URL-encoded text of the search field. The market:
     * scheme is tried first, then the store's web search; if neither resolves to an activity,
     * nothing happens.
     */
    private void searchOnPlayStore() {
        Analytics.trackEvent(
                activity.getString(R.string.t_cate_ui_action),
                activity.getString(R.string.t_action_button_press),
                "search_on_play_store");

        String keyword = Uri.encode(searchInput.getText().toString().trim());
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + keyword));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?c=apps&q=" + keyword));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return;
            }
        }

        activity.startActivity(intent);
    }

    private void showKeyboard() {
        searchInput.requestFocus();
        DeviceUtils.showKeyboard(searchInput);
    }

    private void setupNavigation() {
        navigationView = (NavigationView) activity.findViewById(R.id.navigation);
        updateProTitle();

        Menu naviMenu = navigationView.getMenu();
        appsOnStatusSwitch =
                (SwitchCompat) naviMenu.findItem(R.id.action_apps_on_status).getActionView();
        // The switch starts from the saved flag. Toggling it shows or hides the notification, and
        // those calls save the flag themselves.
        appsOnStatusSwitch.setChecked(AppSettings.getInstance().isFixedOnStatusBar());
        appsOnStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context context = buttonView.getContext();
                if (isChecked) {
                    AppsOnStatusNotifier.showNotification(context);
                } else {
                    AppsOnStatusNotifier.hideNotification(context);
                }

                Analytics.trackEvent(
                        activity.getString(R.string.t_cate_ui_action),
                        "apps_on_status_changed", "" + isChecked);
            }
        });

        MenuItem updatedAppsMenuItem = naviMenu.findItem(R.id.action_updated_apps);
        updatedAppsCount =
                (TextView) updatedAppsMenuItem.getActionView().findViewById(android.R.id.text1);
        // Stays hidden until setUpdatedCount reports a positive count.
        updatedAppsCount.setVisibility(View.GONE);

        // A ViewStub can inflate only once, which holds here because isNavigationSetUp lets
        // setupNavigation run only once.
        View navigationFooter =
                ((ViewStub) activity.findViewById(R.id.navigation_bttom_stub)).inflate();
        TextView versionTv = (TextView) navigationFooter.findViewById(R.id.version);
        versionTv.setText(activity.getString(R.string.version, "1.5.2"));

        // The footer's like and share buttons both point at the same store page for the app.
        LikeView likeButton = (LikeView) navigationFooter.findViewById(R.id.fb_like);
        String likeUrl = "https://play.google.com/store/apps/details?id=com.example.appfinder";
        likeButton.setObjectIdAndType(likeUrl, LikeView.ObjectType.PAGE);
        ShareButton shareButton = (ShareButton) navigationFooter.findViewById(R.id.fb_share);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.appfinder"))
                .build();
        shareButton.setShareContent(content);
    }

    private boolean isNavigationSetUp() {
        return appsOnStatusSwitch != null;
    }

    public MainActivity getActivity() {
        return activity;
    }

    /**
     * A count of 0 or less hides the badge instead of showing "0".
     */
    public void setUpdatedCount(int count) {
        if (count > 0) {
            updatedAppsCount.setText("" + count);
            updatedAppsCount.setVisibility(View.VISIBLE);
        } else {
            updatedAppsCount.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the list's scroll deltas to the hint, so it moves with the list while it is shown.
     */
    public void scrollHintBy(RecyclerView view, int dx, int dy) {
        if (scrollEnabled) {
            enterHintView.scrollBy(dx, dy);
        }
    }

    public void updateExpandIcon(View searchHint, boolean visible) {
        keyboardToggle.setImageResource(visible ?
                R.drawable.ic_expand_more_24dp : R.drawable.ic_expand_less_24dp);
    }

    public void setSortSpinnerVisible(boolean visible) {
        sortSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Jumps the list to the first item and resets the toolbar to its rest position, which the
     * scroll listener would otherwise leave wherever the last scroll put it.
     */
    public void resetScroll() {
        recyclerView.scrollToPosition(0);
        toolbar.setTranslationY(0);
    }

    public void removeNewPoint() {
        if (newPointView != null) {
            toolbar.removeView(newPointView);
            newPointView = null;
        }
    }

    /**
     * Re-runs showEnterHint only if the hint was inflated before, so a hint that was never shown
     * is not created here.
     */
    public void refreshHint() {
        if (enterHintView != null) {
            showEnterHint();
        }
    }

    /**
     * On first show, the hint is inflated from its stub and given the scrolling-view behavior, so
     * the coordinator layout places it under the app bar. Later calls reset its scroll and make it
     * visible. If UsageManager says not to show it, nothing changes, scrollEnabled included.
     */
    public void showEnterHint() {
        if (UsageManager.getInstance().shouldShowEnterHint()) {
            if (enterHintView == null) {
                enterHintView = ((ViewStub) activity.findViewById(R.id.enter_hint_stub)).inflate();
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) enterHintView.getLayoutParams();
                lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            } else {
                enterHintView.scrollTo(0, 0);
                enterHintView.setVisibility(View.VISIBLE);
            }

            scrollEnabled = true;
        }
    }

    public void hideEnterHint() {
        scrollEnabled = false;

        if (enterHintView != null) {
            enterHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern as the enter hint: inflated and wired to searchOnPlayStore once,
     * then only made visible.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = ((ViewStub) activity.findViewById(R.id.empty_stub)).inflate();
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) emptyView.getLayoutParams();
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            emptyView.findViewById(R.id.search_on_play_store).setOnClickListener(this);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Focus is requested now and again after 100 ms, and the keyboard is shown only in the delayed
     * step.
     */
    public void focusSearch() {
        searchInput.requestFocus();
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                DeviceUtils.showKeyboard(searchInput);
            }
        }, 100);
    }

    public void hideKeyboard() {
        searchInput.clearFocus();
        DeviceUtils.hideKeyboard(searchInput);
    }

    /**
     * setChecked calls the switch listener when the state differs, which shows or hides the
     * notification again and logs an analytics event. Before the drawer is set up, this does
     * nothing.
     */
    public void refreshAppsOnStatus() {
        if (appsOnStatusSwitch != null) {
            appsOnStatusSwitch.setChecked(AppSettings.getInstance().isFixedOnStatusBar());
        }
    }

    /**
     * Builds the drawer on first use only. It records in UsageManager that the drawer has been
     * opened, which the constructor checks before showing the marker, and removes the marker if it
     * is still there.
     */
    public void initNavigation() {
        if (!isNavigationSetUp()) {
            setupNavigation();
            UsageManager.getInstance().markNavigationOpened();
            removeNewPoint();
        }
    }

    /**
     * Does nothing before the drawer exists; setupNavigation calls it to set the first title.
     */
    public void updateProTitle() {
        if (navigationView != null) {
            int title = AppSettings.getInstance().isProPurchased() ?
                    R.string.title_pro_account : R.string.title_pro_upgrade;
            navigationView.getMenu().findItem(R.id.action_upgrade_pro).setTitle(title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.keyboard_up_down:
                toggleKeyboard(view);
                break;
            case R.id.search_on_play_store:
                searchOnPlayStore();
                break;
        }
    }

    /**
     * Only the sort spinner is handled. A position equal to the stored order just restyles the
     * text. A new position is saved, the list is refreshed and the sort name is logged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sort_spinner:
                styleSpinnerText(parent);
                if (position != UsageManager.getInstance().getSortOrder()) {
                    UsageManager.getInstance().setSortOrder(position);
                    activity.refreshList();
                    Analytics.trackEvent(view.getContext().getString(R.string.t_cate_ui_action),
                            "main_sort_changed", UsageManager.getInstance().getSortName());
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * While item 0 is the first visible item, the toolbar follows that item's top edge minus the
     * list's top padding: a top of 40 with 160 padding gives -120. With no items the toolbar rests
     * at 0. Once item 0 has scrolled away, Integer.MIN_VALUE pushes the toolbar far above the
     * screen.
     */
    private static class ToolbarScrollListener extends RecyclerView.OnScrollListener {
        private final Toolbar toolbar;

        public ToolbarScrollListener(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = lm.findFirstVisibleItemPosition();
            if (position == 0) {
                View firstVisibleView = recyclerView.getChildAt(0);
                int padding = recyclerView.getPaddingTop();
                toolbar.setTranslationY(firstVisibleView.getTop() - padding);
            } else if (position < 0) {
                toolbar.setTranslationY(0);
            } else {
                toolbar.setTranslationY(Integer.MIN_VALUE);
            }
        }
    }
}
