/*
 * On any broadcast it receives, resets the component sync service's last sync time; neither action
 * nor extras are examined.
 */
package net.garsatix.myappfinder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.garsatix.myappfinder.service.ComponentSyncService;

public class LocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentSyncService.resetLastSyncTime();
    }

}
