/*
 * Background service handling the close action from the status notification. createCloseIntent
 * builds the intent that starts it. On that action it records the button press, hides the
 * notification and sends an in-process local broadcast. Listeners register with
 * createStatusChangedFilter and confirm with isStatusChangedIntent. Intents with any other action
 * are ignored.
 */
package net.garsatix.myappfinder.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.ui.AppsOnStatusNotifier;

public class AppsOnStatusService extends IntentService {

    private static final String ACTION_CLOSE = "net.garsatix.myappfinder.ACTION_CLOSE";
    private static final String BROADCAST_FIXED_ON_STATUS_BAR_CHANGED = "net.garsatix.myappfinder.ACTION_FIXED_ON_STATUS_BAR_CHANEGED";

    public AppsOnStatusService() {
        super("AppsOnStatusService");
    }

    public static Intent createCloseIntent(Context context) {
        Intent intent = new Intent(context, AppsOnStatusService.class);
        intent.setAction(ACTION_CLOSE);
        return intent;
    }

    public static IntentFilter createStatusChangedFilter() {
        return new IntentFilter(BROADCAST_FIXED_ON_STATUS_BAR_CHANGED);
    }

    public static boolean isStatusChangedIntent(Intent intent) {
        return BROADCAST_FIXED_ON_STATUS_BAR_CHANGED.equals(intent.getAction());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CLOSE.equals(intent.getAction())) {
            Analytics.trackButtonPress(R.string.t_label_status_close);
            AppsOnStatusNotifier.hideNotification(getApplicationContext());

            // Sent only after the notification is hidden, so local listeners that react to it see
            // the new state.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent(BROADCAST_FIXED_ON_STATUS_BAR_CHANGED));
        }
    }

}
