/*
 * Common view of a listed app entry: its id, label, package, icon location and image cache key.
 */
package net.garsatix.myappfinder.model;

import android.net.Uri;

import com.bumptech.glide.load.Key;

public interface Item {
	int getId();

	String getLabel();

	String getPackageName();

	Uri getIconUri();

	boolean hasIcon();

	Key getImageKey();
}
