// Stand-in for Firebase's FirebaseRemoteConfig (obfuscated name com.google.firebase.b.a_2). Defaults come
// from a res/xml <defaultsMap> file; the "server" is a local properties file (key=value) named by the system
// property myappfinder.remoteConfigFile. fetch reads it synchronously: without the property or a readable
// file the returned task fails and the values stay as they are. activate makes fetched values current.
package com.google.firebase.b;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class a_2 {
    /** System property naming the properties file that fetch reads. */
    public static final String FILE_PROPERTY = "myappfinder.remoteConfigFile";

    private static a_2 instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;
    private e_2 settings = new e_2.a_2().a();

    private a_2() {
    }

    /** getInstance(). */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** setConfigSettings(settings). */
    public synchronized void a(e_2 configSettings) {
        settings = configSettings;
    }

    /** setDefaults(xmlResourceId): entries of a <defaultsMap><entry><key/><value/></entry>...</defaultsMap> file. */
    public synchronized void a(int resourceId) {
        XmlResourceParser parser = FirebaseApp.applicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** getString(key): the active value, else the default, else "". */
    public synchronized String a(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** getDouble(key): 0 when the value is not a number. */
    public double b(String key) {
        try {
            return Double.parseDouble(a(key).trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** fetch(cacheExpirationSeconds): reads the file now; the returned task is already complete. */
    public com.google.android.gms.c.e_2<Void> a(long cacheExpirationSeconds) {
        com.google.android.gms.c.e_2<Void> task = new com.google.android.gms.c.e_2<Void>();
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            task.setException(new IOException("No remote config source: set -D" + FILE_PROPERTY));
            return task;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(path))) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        synchronized (this) {
            fetched = values;
        }
        task.setResult(null);
        return task;
    }

    /** activateFetched(): true when fetched values replaced the active ones. */
    public synchronized boolean b() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }
}
