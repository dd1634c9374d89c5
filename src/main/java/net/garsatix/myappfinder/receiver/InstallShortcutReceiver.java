/*
 * Turns a legacy install-shortcut broadcast into a stored web app entry. It first resolves a
 * display name and icon, then chooses a shortcut id. The id is, in order of preference: a URL
 * extra from a web-app launch action, an http(s) data URI, a chat-room id for one specific action,
 * or a random UUID. The entry is saved through WebAppFiles.addWebApp and reported to Analytics;
 * any other broadcast action is ignored.
 */
package net.garsatix.myappfinder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import logging.core.Logger;

import java.io.IOException;
import java.util.UUID;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.WebAppFiles;

public class InstallShortcutReceiver extends BroadcastReceiver {

    /**
     * Read once, when the class is first loaded, from the application instance's resources, so
     * App.getInstance() must already be available by then.
     */
    private static final int maxWebAppNameLength = App.getInstance().getResources().getInteger(R.integer.max_web_app_name_length);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive: %s", intent);

        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Logger.debug("no intent extras");
                return;
            }

            Intent shortcutIntent = extras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcutIntent == null) {
                Logger.debug("no shortcut intent");
                return;
            }

            String name = extras.getString(Intent.EXTRA_SHORTCUT_NAME);
            // With no name extra, falls back to the label of the activity named by the shortcut
            // intent's component; the broadcast is dropped if that activity can't be found.
            if (TextUtils.isEmpty(name)) {
                try {
                    PackageManager pm = context.getPackageManager();
                    ActivityInfo activityInfo = pm.getActivityInfo(shortcutIntent.getComponent(), 0);
                    name = activityInfo.loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.warn("no shortcut name");
                    return;
                }
            }
            // The icon resource is only logged below; only the bitmap extra is stored.
            Intent.ShortcutIconResource iconRes = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            Bitmap icon = (Bitmap) extras.get(Intent.EXTRA_SHORTCUT_ICON);

            String shortcutId = null;

            // Action, extras and data of the wrapped shortcut intent drive the id choice that
            // follows.
            String intentAction = shortcutIntent.getAction();
            Bundle intentExtras = shortcutIntent.getExtras();
            Uri intentData = shortcutIntent.getData();

            // Defaults an empty action to ACTION_VIEW, so the fallback ids below never carry an
            // empty or null action segment.
            if (TextUtils.isEmpty(intentAction)) intentAction = Intent.ACTION_VIEW;

            if ("com.google.android.apps.chrome.webapps.WebappManager.ACTION_START_WEBAPP".equals(intentAction) && intentExtras != null) {
                shortcutId = intentExtras.getString("org.chromium.chrome.browser.webapp_url");
            }

            if (TextUtils.isEmpty(shortcutId) && intentData != null) {
                String scheme = intentData.getScheme();
                // startsWith("http") accepts both http and https, and the whole URI string becomes
                // the id.
                if (scheme != null && scheme.startsWith("http")) {
                    shortcutId = intentData.toString();
                }
            }

            if (TextUtils.isEmpty(shortcutId)) {
                if ("com.kakao.talk.intent.action.ENTER_CHAT_ROOM".equals(intentAction) && intentExtras != null) {
                    // A missing chatRoomId extra is formatted as the text "null".
                    shortcutId = String.format("action://%s/%s", intentAction, intentExtras.get("chatRoomId"));
                } else {
                    // A random UUID gives each such install a fresh id, so repeating the same
                    // shortcut yields a new entry id every time.
                    shortcutId = String.format("action://%s/%s", intentAction, UUID.randomUUID());
                }
                Logger.debug("shortcut id: %s", shortcutId);
            }

            name = name.trim();
            // Long names are cut and get an ellipsis; with a limit of 5, for example, "Example"
            // becomes "Examp…".
            if (name.length() > maxWebAppNameLength) name = name.substring(0, maxWebAppNameLength) + "…";
            // Without a bitmap extra, an icon is generated from the final, possibly truncated
            // name.
            if (icon == null) icon = WebAppFiles.createIcon(context, name);

            Logger.debug("name: %s\nintent: %s\niconRes: %s\nicon: %s", name, shortcutIntent, iconRes, icon);
            try {
                WebAppFiles.addWebApp(context, name, shortcutId, icon, shortcutIntent);
                Analytics.trackEvent("web_app", "shortcut_url", shortcutId);
                Analytics.trackEvent("web_app", "shortcut_name", name);
            } catch (IOException e) {
                Logger.error(e, "insert web app error");
            } catch (Exception e) {
                Logger.error(e, "insert web app unknown error - intent: %s", intent);
            } finally {
                // The bitmap is recycled whether or not the insert succeeded, so it must not be
                // used after this point.
                icon.recycle();
            }
        }

    }

}
