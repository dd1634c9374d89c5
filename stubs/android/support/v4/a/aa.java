// Stand-in for the support library's NotificationCompat (obfuscated name android.support.v4.a.aa) and its
// Builder (aa.c_2): hands on to the framework android.app.Notification.Builder with a channel id.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class aa {

    public static class c_2 {
        private final Notification.Builder builder;

        public c_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public c_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setPriority (Notification.PRIORITY_MIN is -2) */
        @SuppressWarnings("deprecation")
        public c_2 b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setContentIntent */
        public c_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setAutoCancel */
        public c_2 b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setOngoing */
        public c_2 a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setContent: the custom content view */
        public c_2 a(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
