/*
 * Applies or clears an icon pack as an Rx function. For a package name, it loads the pack, stores
 * its info in AppSettings and bulk-inserts one row per map entry, pairing a component id with an
 * icon id. For a null or empty name, it clears the setting and deletes every row of the icons
 * provider. It runs synchronously on the calling thread and always returns null.
 */
package net.garsatix.myappfinder.icon;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.data.IconPackLoader;
import net.garsatix.myappfinder.provider.IconsContract;

import rx.functions.Func1;

import timber.log.Timber;

public class IconPackApplier
        implements Func1<String, Object> {

    private final Context context;

    public IconPackApplier(Context context) {
        this.context = context;
    }

    @Override
    public Object call(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            IconPackLoader loader = new IconPackLoader(context, packageName);
            AppSettings.getInstance().setIconPack(loader.toIconPackInfo());
            Map<String, Integer> map = loader.getIconMap();
            // Sized to the map so each entry fills one slot in iteration order; an empty map
            // passes an empty array.
            ContentValues[] cvs = new ContentValues[map.size()];
            int i = 0;
            for (String componentId : map.keySet()) {
                Integer iconId = map.get(componentId);
                ContentValues cv = new ContentValues();
                cv.put("icon_component_id", componentId);
                cv.put("icon_icon_id", iconId);
                cvs[i++] = cv;
            }
            context.getContentResolver().bulkInsert(IconsContract.CONTENT_URI, cvs);
            Timber.d("Apply IconPack: %s", loader);
        } else {
            // No package name: clear the icon pack and its stored icon mappings
            AppSettings.getInstance().setIconPack(null);
            context.getContentResolver().delete(IconsContract.CONTENT_URI, null, null);
        }
        return null;
    }
}
