/*
 * Builds and removes an ongoing, minimum-priority notification that shows a row of app icons for
 * quick launching. showNotification queries the component list in the main screen's current sort
 * order and fits as many icons as the screen width allows. Each icon gets its own launch intent,
 * and a close button is routed to AppsOnStatusService. The shown state is saved in AppSettings, so
 * refreshNotification rebuilds the notification only while it is meant to be visible. Show and
 * hide share one fixed notification id, so each show replaces the previous one.
 */
package net.garsatix.myappfinder.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.DeviceUtils;
import net.garsatix.myappfinder.model.ComponentInfo;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.service.AppsOnStatusService;

public class AppsOnStatusNotifier {
    /**
     * Returns up to count components in sort order, or an empty list if the provider returns no
     * cursor. After adding a row, the loop stops once the counter is 1 or less. With count 3 and
     * ten rows, three are taken; with count 0 or less, one row is still taken if the cursor has
     * any. The cursor is closed whenever one was returned.
     */
    private static List<ComponentInfo> queryTopApps(Context context, int count) {
        List<ComponentInfo> result = new ArrayList<>();
        String sortOrder = MainActivity.getSortOrder();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ComponentsContract.CONTENT_URI,
                    ComponentInfo.COLUMNS, null, null, sortOrder);
            if (c == null) {
                return result;
            }

            // At least one row is always taken, then up to count rows in total
            for(; c.moveToNext(); count--) {
                result.add(ComponentInfo.from(c));
                if (count <= 1) {
                    break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public static void showNotification(Context context) {
        String packageName = context.getPackageName();
        RemoteViews remoteViews =
                new RemoteViews(packageName, R.layout.notification_apps_on_status);
        // On Lollipop and later with the dark theme, the root of the layout gets a dark background
        // color.
        if (DeviceUtils.isLollipop() && AppSettings.getInstance().isDarkTheme()) {
            remoteViews.setInt(android.R.id.content, "setBackgroundColor", 0xCE000000);
        }
        if (DeviceUtils.isLollipop()) {
        }
        remoteViews.setImageViewResource(android.R.id.icon, R.mipmap.ic_launcher);
        // The close button fires a service intent, not an activity.
        remoteViews.setOnClickPendingIntent(R.id.close, PendingIntent.getService(context,
                0, AppsOnStatusService.createCloseIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Clears the icon container before this build's icons are added.
        remoteViews.removeAllViews(R.id.container);

        setCloseIcon(context, remoteViews);

        int index = 0;
        for (ComponentInfo info : queryTopApps(context, computeIconCount(context))) {
            RemoteViews item = new RemoteViews(packageName, R.layout.notification_component);
            item.setImageViewUri(android.R.id.icon, info.getIconUri());
            // Each icon uses its index as the request code. Icons whose intents differ only in
            // extras therefore still get separate PendingIntents, instead of sharing one that
            // FLAG_UPDATE_CURRENT keeps overwriting.
            item.setOnClickPendingIntent(android.R.id.icon, PendingIntent.getActivity(context, index,
                    ComponentLaunchActivity.createIntent(context, info),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            remoteViews.addView(R.id.container, item);
            index++;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification body opens the main screen, clearing any activities above it if
        // it is already in the task.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification =
                new NotificationCompat.Builder(context, "quick")
                .setSmallIcon(DeviceUtils.isLollipop() ?
                        R.drawable.ic_notification : R.drawable.ic_notification_lower)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(remoteViews).build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // hideNotification cancels this same Integer.MIN_VALUE id, so the two must match.
        notificationManager.notify(Integer.MIN_VALUE, notification);

        AppSettings.getInstance().setFixedOnStatusBar(true);
    }

    /**
     * From Lollipop on, the vector resource is set by id. Earlier platforms cannot inflate vector
     * drawables in the notification, so the support library draws the icon into a bitmap at its
     * intrinsic size and the bitmap is passed instead.
     */
    private static void setCloseIcon(Context context, RemoteViews remoteViews) {
        if (DeviceUtils.isLollipop()) {
            remoteViews.setImageViewResource(R.id.close, R.drawable.ic_close_black_24dp);
        } else {
            VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_close_black_24dp, null);
            Bitmap bitmap = Bitmap.createBitmap(
                    icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            remoteViews.setImageViewBitmap(R.id.close, bitmap);
        }
    }

    public static void hideNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.MIN_VALUE);

        AppSettings.getInstance().setFixedOnStatusBar(false);
    }

    public static void refreshNotification(Context context) {
        if (AppSettings.getInstance().isFixedOnStatusBar()) {
            showNotification(context);
        }
    }

    /**
     * Screen width divided by the icon size, minus one slot: a 1080-pixel screen with 96-pixel
     * icons gives 1080/96 = 11, so 10 icons. On a narrow screen the result can be 0 or less, and
     * queryTopApps then still returns one app.
     */
    private static int computeIconCount(Context context) {
        Resources res = context.getResources();
        return (getScreenWidth(context)
                / res.getDimensionPixelSize(R.dimen.notification_icon_size)) - 1;
    }

    /**
     * Uses Display.getSize from API 13 on and the older getWidth below that; either way the result
     * is the display width in pixels for the current orientation.
     */
    private static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();  // deprecated
        }
        return screenWidth;
    }
}
