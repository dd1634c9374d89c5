/*
 * Reads one component row from a cursor's current position and keeps the values in fields, so
 * later cursor moves don't change the object. The constructor reads id, label, package and
 * activity first, then picks the icon source by whether the id is a URL by WebAppFiles.isUrl: web
 * apps get their icon from WebAppFiles, other rows get an android.resource URI built from the row.
 * The getters only return what was captured then.
 */
package net.garsatix.myappfinder.model;

import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.data.WebAppFiles;

import timber.log.Timber;

/**
 * Snapshot of one row queried with COLUMNS. Read indexes 0-5 follow that array's order.
 */
public class ComponentInfo {

	public static final String[] COLUMNS = new String[] { //
	"component_id", //
			"component_label", //
			"component_icon_id", //
			"component_package", //
			"component_activity", //
			"component_updated_at", //
	//
	};

	private final String packageName;
	private final String activityName;
	private final String componentId;
	private final String label;
	private Uri iconUri = Uri.EMPTY;
	private final boolean isWebApp;

	private ComponentInfo(Cursor c) {
		componentId = readComponentId(c);
		label = readLabel(c);
		packageName = readPackageName(c);
		activityName = readActivityName(c);
		isWebApp = WebAppFiles.isUrl(componentId);

		if (isWebApp) {
			try {
				iconUri = WebAppFiles.getIconUri(App.getInstance(), componentId);
			} catch (UnsupportedEncodingException ex) {
				// On failure iconUri stays Uri.EMPTY.
				Timber.i(ex, "icon uri error: %s", componentId);
			}
		} else {
			// readIconUri uses the packageName field, so it must run after packageName is assigned
			// above.
			iconUri = readIconUri(c);
		}
	}

	/**
	 * The cursor must already be on a row, since every value is read during construction.
	 */
	public static ComponentInfo from(Cursor c) {
		return new ComponentInfo(c);
	}

	private String readComponentId(Cursor c) {
		return c.getString(0);
	}

	private Uri readIconUri(Cursor c) {
		long updatedAt = c.getLong(5);

		return Uri.parse(String.format(Locale.US, "android.resource://%s/%s?ts=%d", packageName, readIconId(c), updatedAt));
	}

	private String readPackageName(Cursor c) {
		return c.getString(3);
	}

	private String readActivityName(Cursor c) {
		return c.getString(4);
	}

	private String readLabel(Cursor c) {
		return c.getString(1);
	}

	private int readIconId(Cursor c) {
		return c.getInt(2);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getComponentId() {
		return componentId;
	}

	public Uri getIconUri() {
		return iconUri;
	}

}
