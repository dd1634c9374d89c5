/*
 * Describes one user tag on a component. It carries the device's ANDROID_ID as appId and builds
 * its id from that value.
 */
package net.garsatix.myappfinder.io.model;

import android.content.ContentResolver;
import android.provider.Settings;

import java.util.Locale;

import net.garsatix.myappfinder.App;

public class Tag {
    public static String APP_ID;

    static {
        // Runs on the first use of Tag, so App.getInstance() must already hold a context by then.
        ContentResolver contentResolver = App.getInstance().getContentResolver();
        APP_ID = Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID);
    }

    public long no;
    public String id;
    public String componentId;
    public String componentName;
    public String name;
    public String appId = APP_ID;
    public String locale = Locale.getDefault().toString();

    public Tag(String componentId, String componentName, String name, long no) {
        this.no = no;
        this.componentId = componentId;
        this.componentName = componentName;
        this.name = name;
        this.id = getId(no);
    }

    public static String getId(long no) {
        // E.g. APP_ID "abc" and no 7 give "abc-7".
        return APP_ID + "-" + no;
    }
}
