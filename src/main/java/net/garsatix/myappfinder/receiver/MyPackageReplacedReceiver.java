/*
 * On any broadcast it receives, logs the intent and asks AppsOnStatusNotifier to refresh its
 * notification, without looking at the action or extras.
 */
package net.garsatix.myappfinder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.core.Logger;

import net.garsatix.myappfinder.ui.AppsOnStatusNotifier;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("MyPackageReplacedReceiver.onReceive: %s", intent);
        AppsOnStatusNotifier.refreshNotification(context);
    }
}
