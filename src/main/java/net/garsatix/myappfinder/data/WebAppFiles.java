/*
 * Stores web apps and URL components that the app adds itself, outside the installed-package list.
 * Each item gets a PNG icon and optionally a JSON launch intent in a web_apps folder under
 * internal storage, named by URL-encoding its id. It also gets a row in the components provider
 * whose index text feeds search, after which indexing starts and a tag-sync job may be queued.
 * loadIntent reads the saved intent back, or builds a VIEW intent from the id when no intent file
 * exists. The remaining helpers build letter icons and find or strip http(s) URLs in text.
 */
package net.garsatix.myappfinder.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.io.DiskCacheHolder;
import net.garsatix.myappfinder.model.IntentData;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.WebAppProvider;
import net.garsatix.myappfinder.service.AppComponent;
import net.garsatix.myappfinder.service.ComponentIndexService;
import net.garsatix.myappfinder.job.TagSyncTask;
import net.garsatix.myappfinder.ui.SettingsFragment;

import timber.log.Timber;

public class WebAppFiles {

    /**
     * The file path comes from the application instance, while the given context supplies the
     * authority string for the provider's content Uri.
     */
    public static Uri getIconUri(Context context, String componentId) throws UnsupportedEncodingException {
        File iconFile = getIconFile(App.getInstance(), componentId);
       return WebAppProvider.getUriForFile(context,
                context.getString(R.string.authority_file), iconFile);
    }

    public static Uri getIconFileUri(String componentId) throws UnsupportedEncodingException {
        return Uri.fromFile(getIconFile(App.getInstance(), componentId));
    }

    /**
     * Created on first use; later calls reuse the existing folder.
     */
    private static File getWebAppsDir(Context context) {
        File storageDir = new File(context.getFilesDir(), "web_apps");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        return storageDir;
    }

    private static File getStorageFile(Context context, String componentId, String extension) throws UnsupportedEncodingException {
        // URL-encoding turns characters such as ':' and '/' into %3A and %2F, so an id with a
        // scheme and path becomes one file name inside the folder.
        String fileName  = URLEncoder.encode(componentId, "UTF-8");
        return new File(getWebAppsDir(context), fileName + "." + extension);
    }

    /**
     * The keys are the lowercased label, the id's host when it parses as having one, and the keys
     * HangulComposer adds. The set drops duplicates before the keys are joined with the separator.
     */
    private static String buildIndexText(String label, String componentId) {
        final Set<String> indexKeys = new HashSet<>(3);
        indexKeys.add(label.toLowerCase(Locale.US));
        String host = Uri.parse(componentId).getHost();
        if (host != null) {
            indexKeys.add(host);
        }
        HangulComposer.addSearchKeys(indexKeys, label);
        return TextUtils.join(AppComponent.PERCENT_SEPARATOR, indexKeys);
    }

    /**
     * createNewFile leaves an existing file in place, and the stream then overwrites it, so
     * re-adding an id replaces its icon.
     */
    private static void saveIcon(Context context, Bitmap icon, String componentId) throws IOException {
        final File iconFile = getIconFile(context, componentId);
        iconFile.createNewFile();
        Timber.v("icon file path: %s", iconFile.getAbsolutePath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(iconFile);
            icon.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    private static void saveIntent(Context context, String componentId, Intent intent) throws IOException {
        final File intentFile = getIntentFile(context, componentId);
        intentFile.createNewFile();
        Timber.v("intent file path: %s", intentFile.getAbsolutePath());
        Writer writer = null;
        try {
            writer = new FileWriter(intentFile);
            IntentData intentData = IntentData.fromIntent(intent);
            GsonBuilder gson = new GsonBuilder();
            // Long fields are written as JSON strings.
            gson.setLongSerializationPolicy(LongSerializationPolicy.STRING).create().toJson(intentData, writer);
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * No intent file is written here, so loadIntent falls back to a VIEW intent for the id. The
     * icon is saved before the row is inserted, so an icon write failure throws and nothing is
     * inserted.
     */
    public static void addComponent(Context context, String label, String componentId, Bitmap icon) throws IOException {
        saveIcon(context, icon, componentId);

        long now = Calendar.getInstance().getTimeInMillis();
        String indexText = buildIndexText(label, componentId);

        ContentValues values = new ContentValues();
        values.put("component_id", componentId);
        values.put("component_package", "");
        values.put("component_activity", "");
        values.put("component_label", label);
        values.put("component_index_text", indexText);
        values.put("component_full_index_text", "");
        values.put("component_created_at", now);
        values.put("component_updated_at", now);
        values.put("component_launched_at", now);

        Uri uri = context.getContentResolver().insert(ComponentsContract.CONTENT_URI, values);
        Timber.d("inserted uri: %s", uri);
        ComponentIndexService.startIndex(context, componentId);
        if (SettingsFragment.isDefaultTagEnabled(context)) {
            DiskCacheHolder.getInstance().addJobInBackground(new TagSyncTask(componentId, label));
        }
    }

    public static void addWebApp(Context context, String label, String actionUrl, Bitmap icon, Intent intent) throws IOException {
        saveIcon(context, icon, actionUrl);
        saveIntent(context, actionUrl, intent);

        long now = Calendar.getInstance().getTimeInMillis();
        // Only http and https URLs are passed on for their host. Other schemes pass an empty
        // string, which has no host, so their index text holds only label-based keys.
        String indexText = buildIndexText(label,
                actionUrl.startsWith("http://") || actionUrl.startsWith("https://") ? actionUrl : "");

        ContentValues values = new ContentValues();
        values.put("component_id", actionUrl);
        values.put("component_package", "");
        values.put("component_activity", "");
        values.put("component_label", label);
        values.put("component_index_text", indexText);
        values.put("component_full_index_text", "");
        values.put("component_created_at", now);
        values.put("component_updated_at", now);
        values.put("component_launched_at", now);

        Uri uri = context.getContentResolver().insert(ComponentsContract.CONTENT_URI, values);
        Timber.d("inserted uri: %s", uri);
        ComponentIndexService.startIndex(context, actionUrl);
        if (SettingsFragment.isDefaultTagEnabled(context)) {
            DiskCacheHolder.getInstance().addJobInBackground(new TagSyncTask(actionUrl, label));
        }
    }

    public static File getIconFile(Context context, String componentId) throws UnsupportedEncodingException {
        return getStorageFile(context, componentId, "png");
    }

    /**
     * Any text containing "://" counts, whatever the scheme.
     */
    public static boolean isUrl(String text) {
        return text.contains("://");
    }

    /**
     * A missing intent file leads to the fallback, but an existing file that cannot be opened
     * throws FileNotFoundException. JSON parse errors propagate to the caller.
     */
    public static Intent loadIntent(String componentId) throws UnsupportedEncodingException, FileNotFoundException {
        File intentFile = getIntentFile(App.getInstance(), componentId);
        final Intent intent;
        if (intentFile.exists()) {
            FileReader in = new FileReader(intentFile);
            try {
                JsonReader reader = new JsonReader(in);
                Gson gson = new Gson();
                intent = ((IntentData) gson.fromJson(reader, IntentData.class)).toIntent();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // the file was only read, so nothing is lost
                }
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(componentId));
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static File getIntentFile(Context context, String componentId) throws UnsupportedEncodingException {
        return getStorageFile(context, componentId, "json");
    }

    /**
     * Draws a square letter icon sized by the b5 dimension on a new ARGB_8888 bitmap.
     */
    public static Bitmap createIcon(Context context, String text) {
        final Resources res = context.getResources();
        final int px = res.getDimensionPixelSize(R.dimen.b5);
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        IconGenerator generator = new IconGenerator(context, bitmap);
        return generator.drawLetterIcon(text);
    }

    /**
     * Returns the first http or https URL, matched without regard to case and ending at the next
     * whitespace, or null when there is none.
     */
    public static Uri extractUrl(String text) {
        Pattern pat = Pattern.compile("http[s]?://[^\\s]+", Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(text);
        if (m.find()) {
            return Uri.parse(m.group());
        }
        return null;
    }

    /**
     * Removes http(s) URLs (this pattern is case-sensitive, unlike extractUrl), turns newlines
     * into spaces and trims. Null input returns null.
     */
    public static String stripUrls(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("http[s]?://[^\\s]+", "").replaceAll("\n", " ").trim();
    }
}
