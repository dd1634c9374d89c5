package net.garsatix.myappfinder.c;

import android.net.Uri;

/**
 * Shared view of a list entry. AppItem reads it from cursor rows, WebAppItem from fields.
 */
public interface Item {
	int getId();

	String getLabel();

	String getPackageName();

	Uri getIconUri();

	boolean hasIcon();

	com.a.a.c.h getImageKey();
}
