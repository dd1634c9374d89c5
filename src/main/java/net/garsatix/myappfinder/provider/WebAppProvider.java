package net.garsatix.myappfinder.provider;

import android.support.v4.content.FileProvider;

/**
 * Serves the web-app icon files under files/web_apps as content URIs (authority
 * R.string.authority_file, paths in res/xml/web_app_paths.xml).
 */
public class WebAppProvider extends FileProvider {
}
