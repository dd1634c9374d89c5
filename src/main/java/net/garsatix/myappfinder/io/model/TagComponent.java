/*
 * Gson's default naming fills component_id from a JSON key with the same name.
 */
package net.garsatix.myappfinder.io.model;

public class TagComponent {
    public String component_id;
    public String[] tags;
}
