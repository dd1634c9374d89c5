/*
 * Gson fills components, and isEmpty treats null and zero-length arrays alike.
 */
package net.garsatix.myappfinder.io.model;

public class DefaultTagsResponse {
    public TagComponent[] components;

    public boolean isEmpty() {
        return components == null || components.length < 1;
    }
}
