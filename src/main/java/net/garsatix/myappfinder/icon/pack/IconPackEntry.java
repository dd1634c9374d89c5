/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package net.garsatix.myappfinder.icon.pack;

public class IconPackEntry {

}
