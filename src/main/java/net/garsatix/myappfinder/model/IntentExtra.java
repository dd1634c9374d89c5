/*
 * One intent extra, held as a key and a value; isLongType records that the value was a long.
 */
package net.garsatix.myappfinder.model;

public class IntentExtra {
	public String key;
	public Object value;
	public boolean isLongType;

	@Override
	public String toString() {
		return String.format("Extra(key=%s, value=%s, isLongType=%s)", key, value, isLongType);
	}
}
