/*
 * Fixed web app entry built from a string id, two labels and an icon URI string, with no cursor
 * behind it. Its id also serves as the package name and defines equality and hash code.
 */
package net.garsatix.myappfinder.model;

import android.net.Uri;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Locale;

public class WebAppItem implements Item {

	private String id;
	private String label;
	private String koreanLabel;
	private Uri iconUri;

	public WebAppItem(String id, String label, String koreanLabel, String iconUri) {
		super();
		this.id = id;
		this.label = label;
		this.koreanLabel = koreanLabel;
		this.iconUri = Uri.parse(iconUri);
	}

	@Override
	public String getPackageName() {
		return id;
	}

	@Override
	public Uri getIconUri() {
		return iconUri;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WebAppItem) {
			return getPackageName().equals(((WebAppItem) o).getPackageName());
		}

		return super.equals(o);
	}

	@Override
	public int getId() {
		// Every web app item reports id 0.
		return 0;
	}

	@Override
	public boolean hasIcon() {
		return false;
	}

	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}

	@Override
	public String getLabel() {
		Locale defaultLocale = Locale.getDefault();
		String lang = defaultLocale.getLanguage();

		// Gives the Korean label when the default locale's language is Korean, and the plain label
		// otherwise.
		if (Locale.KOREA.getLanguage().equals(lang)) {
			return koreanLabel;
		}

		return label;
	}

	@Override
	public Key getImageKey() {
		// The key is a constant, so it never makes a cached web app icon stale.
		return new ObjectKey("");
	}

}
