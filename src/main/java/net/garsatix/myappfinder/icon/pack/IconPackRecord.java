/*
 * Declares an empty public class without any fields or methods.
 */
package net.garsatix.myappfinder.icon.pack;

public class IconPackRecord {

}
