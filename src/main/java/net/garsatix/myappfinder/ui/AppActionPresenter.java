/*
 * Handles the actions a user picks on an app row: opening its tags, store page or system settings,
 * hiding a sponsored or regular app, and uninstalling. Subclasses own the list and supply the
 * hooks that hide or remove a row, start the uninstall screen, and react when the paid upgrade is
 * needed. Confirmed actions first update the list on the calling thread, then write to the content
 * provider on a new background thread. Uninstalling a package takes two calls:
 * onUninstallRequested records the package and row, and finishPendingRemoval must be called later
 * to drop the row once the package has no launchable components left.
 */
package net.garsatix.myappfinder.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.AppSettingsOpener;
import net.garsatix.myappfinder.data.PlayStoreLauncher;
import net.garsatix.myappfinder.data.ProDialogs;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.model.AppItem;
import net.garsatix.myappfinder.model.Item;
import net.garsatix.myappfinder.model.WebAppItem;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;
import net.garsatix.myappfinder.service.ComponentQuery;
import net.garsatix.myappfinder.ui.adapter.ComponentAdapter.ComponentListener;

import timber.log.Timber;

public abstract class AppActionPresenter<T extends AppItem> implements ComponentListener<T> {
    private final Context context;
    /**
     * Package and row position of an uninstall that has been started but not yet settled; null and
     * -1 mean nothing is pending.
     */
    private String pendingPackage;
    private int pendingPosition = -1;

    public AppActionPresenter(Context context) {
        this.context = context;
    }

    /**
     * Builds a "package:" URI from the name, so the system uninstall screen targets that package;
     * the subclass decides how to start it.
     */
    private void uninstallPackage(String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startUninstall(uninstallIntent);
    }

    /**
     * Hooks: onProRequired runs when the user accepts the upgrade prompt, hideAt takes a hidden
     * sponsored row out of the subclass's list, and startUninstall launches the given intent.
     */
    protected abstract void onProRequired();
    protected abstract void hideAt(int position);
    protected abstract void startUninstall(Intent uninstallIntent);

    @Override
    public void onTagsRequested(T item) {
        String componentId = item.getComponentId();
        String packageName = item.getPackageName();
        String label = item.getLabel();
        int iconId = item.getIconId();

        TagsActivity.startTagsActivity(context, componentId, packageName, label, iconId);
    }

    @Override
    public void onStoreRequested(Item item) {
        String packageName = item.getPackageName();
        PlayStoreLauncher.openPlayStore(context, packageName);
    }

    /**
     * After the user confirms, records the sponsored package as hidden through SponsoredManager
     * and drops the row with hideAt rather than removeAt. Cancel does nothing.
     */
    @Override
    public void onSponsoredHide(final WebAppItem item, final int position) {
        String label = item.getLabel();
        new AlertDialog.Builder(context)
                .setTitle(label)
                .setMessage(R.string.confirm_hide_sponsored_app)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SponsoredManager.getInstance().hidePackage(item);
                        hideAt(position);
                    }
                })
                .show();
    }

    /**
     * With nothing pending it returns at once. If the package still has launchable components, the
     * pending state is kept, so a later call checks again. Otherwise the row is removed and all of
     * the package's component rows are deleted.
     */
    public void finishPendingRemoval() {
        if (pendingPackage == null || pendingPosition <= -1) {
            return;
        }

        if (ComponentQuery.queryLaunchableComponentsForPackage(context, pendingPackage).size() < 1) {
            removeAt(pendingPosition);
            // The pending state is cleared here, before a new uninstall can set it again.
            final String packageName = pendingPackage;
            pendingPackage = null;
            pendingPosition = -1;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletes every component row of the package.
                    context.getContentResolver().delete(ComponentsContract.CONTENT_URI,
                            String.format("%s=?", "component_package"),
                            new String[]{packageName});
                }
            }).start();
        }
    }

    protected abstract void removeAt(int position);

    @Override
    public void onInfoRequested(T item) {
        String packageName = item.getPackageName();
        AppSettingsOpener.openAppSettings(context, packageName);
    }

    /**
     * A non-empty package name means an installed app, which goes through the system uninstall
     * screen. An empty or null name means a web app, which exists only in this app's data and is
     * deleted after a confirmation dialog.
     */
    @Override
    public void onUninstallRequested(T item) {
        final String packageName = item.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            pendingPackage = packageName;
            // The position is taken now, since finishPendingRemoval later removes this row by
            // position.
            pendingPosition = item.getPosition();
            uninstallPackage(packageName);
        } else {
            final String componentId = item.getComponentId();
            final int position = item.getPosition();
            String label = item.getLabel();
            new AlertDialog.Builder(context)
                    .setTitle(label)
                    .setMessage(R.string.confirm_remove_web_app)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row goes first, on the UI thread; the provider row and the web
                            // app's icon and intent files are then deleted off it.
                            removeAt(position);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    context.getContentResolver()
                                            .delete(ComponentsContract.buildComponentUri(componentId),
                                                    null, null);
                                    // If building either file path throws, the remaining deletes
                                    // are skipped and the error is only logged; the provider row
                                    // is already gone by then.
                                    try {
                                        WebAppFiles.getIconFile(context, componentId).delete();
                                        WebAppFiles.getIntentFile(context, componentId).delete();
                                    } catch (UnsupportedEncodingException ex) {
                                        Timber.i(ex, "web app files delete error: %s",
                                                componentId);
                                    }
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Hiding needs the paid upgrade. Without it, an upgrade prompt is shown whose positive button
     * calls onProRequired, and nothing is hidden.
     */
    @Override
    public void onHideRequested(final T item) {
        if (!AppSettings.getInstance().isProPurchased()) {
            ProDialogs.showUpgradeRequired(context, R.string.title_hide_app,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onProRequired();
                        }
                    });
            return;
        }

        String label = item.getLabel();
        Drawable icon = item.getIcon();
        // The component id and row position are captured before the dialog, so the click handler
        // uses the values from when hiding was requested.
        final ContentValues values = new ContentValues();
        values.put("component_id", item.getComponentId());
        final int position = item.getPosition();
        new AlertDialog.Builder(context)
                .setTitle(label)
                .setIcon(icon)
                .setMessage(R.string.confirm_hide_app)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed at once, and the component id is inserted into the
                        // hidden-components table on a background thread.
                        removeAt(position);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                context.getContentResolver().insert(HiddenComponentsContract.CONTENT_URI,
                                        values);
                            }
                        }).start();
                    }
                })
                .show();
    }
}
