/*
 * Holds an Intent's action, package, data URI, flattened component name, flags, categories and
 * extras in plain fields so it can be stored and later turned back into an Intent. fromIntent
 * copies those fields out of an Intent, and toIntent builds a new Intent from them, restoring only
 * String, Integer, Long, Double and Boolean extras.
 */
package net.garsatix.myappfinder.model;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

import timber.log.Timber;

public class IntentData {
	public String action;
	private String packageName;
	private String dataUri;
	private String componentName;
	private int flags;
	private String[] categories;

	public IntentExtra[] extras;

	public static IntentData fromIntent(Intent intent) {
		IntentData data = new IntentData();
		data.action = intent.getAction();
		data.packageName = intent.getPackage();
		data.flags = intent.getFlags();

		Uri uri = intent.getData();
		if (uri != null) {
			data.dataUri = uri.toString();
		}

		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			data.componentName = componentName.flattenToString();
		}

		Set<String> categories = intent.getCategories();

		if (categories != null) {
			data.categories = categories.toArray(new String[categories.size()]);
		}

		Bundle extras = intent.getExtras();
		// With no extras the array is empty rather than null, so the loop in toIntent can still
		// iterate it.
		Set<String> exKeys = extras != null ? extras.keySet() : Collections.<String>emptySet();
		data.extras = new IntentExtra[exKeys.size()];
		int i = 0;
		for (String exKey : exKeys) {
			IntentExtra ex = new IntentExtra();
			ex.key = exKey;
			ex.value = extras.get(exKey);

			// Marks long extras so that, if the value later comes back as a String, toIntent
			// parses it back into a long.
			if (ex.value instanceof Long) {
				ex.isLongType = true;
			}

			data.extras[i++] = ex;

			Timber.v("extra: %s", ex);
		}

		return data;
	}

	public Intent toIntent() {
		Intent intent = new Intent(action);

		// NEW_TASK is the default; a nonzero stored flags value replaces it below, because
		// setFlags overwrites the flags instead of adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (!TextUtils.isEmpty(packageName)) {
			intent.setPackage(packageName);
		}

		if (!TextUtils.isEmpty(dataUri)) {
			intent.setData(Uri.parse(dataUri));
		}

		if (!TextUtils.isEmpty(componentName)) {
			intent.setComponent(ComponentName.unflattenFromString(componentName));
		}

		if (categories != null) {
			for (String category : categories) {
				intent.addCategory(category);
			}
		}

		if (flags != 0) {
			intent.setFlags(flags);
		}

		// extras must be non-null here, and fromIntent always sets it.
		for (IntentExtra ex : extras) {
			if (ex.value instanceof String) {
				if (ex.isLongType) {
					// For example, the value "42" with isLongType set is put as 42L.
					intent.putExtra(ex.key, Long.parseLong((String) ex.value));
				} else {
					intent.putExtra(ex.key, (String) ex.value);
				}
			} else if (ex.value instanceof Integer) {
				intent.putExtra(ex.key, (Integer) ex.value);
			} else if (ex.value instanceof Long) {
				intent.putExtra(ex.key, (Long) ex.value);
			} else if (ex.value instanceof Double) {
				intent.putExtra(ex.key, (Double) ex.value);
			} else if (ex.value instanceof Boolean) {
				intent.putExtra(ex.key, (Boolean) ex.value);
			} else {
				// Values of any other type are logged and left out of the rebuilt intent.
				Timber.w("extra unknown type: %s", ex.value.getClass());
			}
		}

		return intent;
	}
}
