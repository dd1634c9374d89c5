/*
 * Maps package broadcasts to component sync requests. A full removal requests an uninstall, a
 * fresh add requests a sync, and a replace requests an update. Remove and add events flagged as
 * replacing are ignored, so an upgrade is handled once, through the replace branch.
 */
package net.garsatix.myappfinder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.core.Logger;

import net.garsatix.myappfinder.service.ComponentSyncService;

public class PackageChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Strips the scheme from the data URI, so "package:com.example.app" yields
        // "com.example.app"; the intent must carry data.
        String packageName = intent.getData().toString().substring("package:".length());
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Logger.debug("onReceive - action: %s, packageName: %s, replacing: %s", action, packageName, replacing);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            ComponentSyncService.requestUninstall(context, packageName);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            ComponentSyncService.requestSync(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            ComponentSyncService.requestUpdate(context, packageName);
        }
    }
}
