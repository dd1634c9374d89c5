/*
 * Reading Tag.APP_ID here loads Tag, which runs its device-id lookup.
 */
package net.garsatix.myappfinder.io.model;

public class DefaultTagQuery {
    public String[] componentIds;
    public String[] componentNames;
    public String appId = Tag.APP_ID;
    public String registrationId;
}
