/*
 * Reads an app entry's fields by fixed column position from whatever row its cursor points to, so
 * setCursor must be called and the cursor moved to a row before any getter runs. The positions are
 * 0 id, 1 component id, 2 label, 3 icon id, 4 icon-pack icon id, 5 package, 6 activity, 7 system
 * flag, 8 created at and 9 updated at, and subclass projections keep that order. Icons and launch
 * intents are resolved one way for web app entries, whose component id is a URL, and another way
 * for installed apps.
 */
package net.garsatix.myappfinder.model;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.ui.MainActivity;
import android.content.Intent;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import timber.log.Timber;

public abstract class AppItem implements Item {
	protected Cursor cursor;

	private static final AppSettings settings = AppSettings.getInstance();

	/**
	 * @return Cursor's position
	 */
	public int getPosition() {
		return cursor.getPosition();
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public long getCreatedAt() {
		return cursor.getLong(8);
	}

	@Override
	public String getPackageName() {
		return cursor.getString(5);
	}

	public String getActivityName() {
		return cursor.getString(6);
	}

	@Override
	public Uri getIconUri() {
		String componentId = getComponentId();
		if (WebAppFiles.isUrl(componentId)) {
			try {
				return WebAppFiles.getIconFileUri(componentId);
			} catch (UnsupportedEncodingException ex) {
				Timber.i(ex, "no web app icon: %s", componentId);
				// A web app icon that cannot be resolved gives Uri.EMPTY instead of throwing.
				return Uri.EMPTY;
			}
		} else {
			if (settings.hasIconPack()) {
				int iconResId = getFallbackIconId();

				if (iconResId > 0) {
					String iconPackPackage = settings.getIconPackPackage();
					return Uri.parse(String.format(Locale.US, "android.resource://%s/%d", iconPackPackage, iconResId));
				}
			}

			return Uri.parse(String.format(Locale.US, "android.resource://%s/%d", getPackageName(), getIconId()));
		}
	}

	@Override
	public boolean hasIcon() {
		return getFallbackIconId() > 0;
	}

	public String getComponentId() {
		return cursor.getString(1);
	}

	@Override
	public int getId() {
		return cursor.getInt(0);
	}

	@Override
	public String getLabel() {
		return cursor.getString(2);
	}

	public int getIconId() {
		return cursor.getInt(3);
	}

	public int getFallbackIconId() {
		return cursor.getInt(4);
	}

	public boolean isSystem() {
		return cursor.getInt(7) > 0;
	}

	public Drawable getIcon() {
		String packageName = getPackageName();
		int iconId = getIconId();

		PackageManager pm = App.getInstance().getPackageManager();
		return pm.getDrawable(packageName, iconId, null);
	}

	public long getUpdatedAt() {
		return cursor.getLong(9);
	}

	@Override
	public Key getImageKey() {
		long updatedAt = getUpdatedAt();
		// The key changes whenever updated-at changes, so a cached icon image is not reused after
		// the row is updated.
		return new ObjectKey("" + updatedAt);
	}

	public Intent getIntent() {
		String componentId = getComponentId();
		Intent intent = null;

		// The intent stays null when a web app's intent file cannot be loaded.
		if (WebAppFiles.isUrl(componentId)) {
			try {
				intent = WebAppFiles.loadIntent(componentId);
			} catch (UnsupportedEncodingException ex) {
				Timber.i(ex, "get intent file load error: %s", componentId);
			} catch (FileNotFoundException ex) {
				Timber.i(ex, "no intent file: %s", componentId);
			}
		} else {
			String packageName = getPackageName();
			String activityName = getActivityName();

			intent = MainActivity.createLaunchIntent(packageName, activityName);
		}

		return intent;
	}
}
