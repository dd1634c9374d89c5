/*
 * Starts the app component described by its extras and then closes, so the activity never shows a
 * screen of its own. createIntent packs a package name, activity name and component id. onCreate
 * builds the launch intent from the package and activity names, or, when the package name is
 * empty, loads a stored intent for the component id from WebAppFiles. If no installed activity
 * resolves the intent or the start fails, a sync is requested for that package. A successful start
 * records the launch on a background thread and sends analytics events. Each branch ends with
 * finish().
 */
package net.garsatix.myappfinder.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import common.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.model.ComponentInfo;
import net.garsatix.myappfinder.service.ComponentSyncService;

import util.log.Logger;

public class ComponentLaunchActivity extends BaseActivity {

    /**
     * The three extra keys written here are the same keys onCreate reads back, so renaming one
     * means changing both places.
     */
    public static Intent createIntent(Context context, ComponentInfo item) {
        Intent intent = new Intent(context, ComponentLaunchActivity.class);
        intent.putExtra("package_name", item.getPackageName());
        intent.putExtra("activity_name", item.getActivityName());
        intent.putExtra("component_id", item.getComponentId());
        return intent;
    }

    public ComponentLaunchActivity() {
        super(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String componentId = intent.getStringExtra("component_id");
        String packageName = intent.getStringExtra("package_name");
        String activityName = intent.getStringExtra("activity_name");
        Intent callIntent = null;

        // TextUtils.isEmpty treats a null extra and an empty string alike, so either one sends the
        // launch down the component-id path.
        if (!TextUtils.isEmpty(packageName)) {
            callIntent = MainActivity.createLaunchIntent(packageName, activityName);
        } else {
            try {
                callIntent = WebAppFiles.loadIntent(componentId);
            } catch (UnsupportedEncodingException e) {
                Logger.warn(e, "web app launch error: %s", componentId);
            } catch (FileNotFoundException e) {
                Logger.warn(e, "web app launch error: %s", componentId);
            }
            // Either caught exception, or a null result from loadIntent, leaves callIntent null,
            // and there is nothing to resolve, so the activity just closes.
            if (callIntent == null) {
                finish();
                return;
            }
        }

        // A null result means no installed activity matches the intent, so the stored component
        // data no longer fits the device and a sync for the package is requested.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(callIntent, 0);

        if (resolveInfo == null) {
            ComponentSyncService.requestSync(this, packageName);
            finish();
        } else {
            // A start can still throw ActivityNotFoundException after a successful resolve. That
            // case is handled the same way as an unresolved intent.
            try {
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                Logger.error(e, "start activity error: %s, %s", packageName, activityName);
                ComponentSyncService.requestSync(this, packageName);
                finish();
                return;
            }
            // launchRecord 기록
            Thread recordThread = new Thread(new LaunchRecordTask(this, componentId));
            // Minimum priority keeps the launch-record work from competing with the app that was
            // just started.
            recordThread.setPriority(Thread.MIN_PRIORITY);
            recordThread.start();

            // Two events are sent: one built from resource strings, and one with the raw component
            // id as its action.
            Analytics.trackEvent(R.string.t_cate_ui_action, R.string.t_action_button_press,
                    R.string.t_label_status_component_list_item);
            Analytics.trackEvent("launch", componentId, "apps_on_status");
            finish();
        }
    }
}
