/*
 * Opens a package's store page through an ACTION_VIEW intent on the store details URL. Each intent
 * is started only after resolveActivity finds a handler, so when no app can open the link nothing
 * happens instead of an ActivityNotFoundException being thrown.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreLauncher {
    public static void openPlayStore(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(marketIntent);
        } else {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }
}
