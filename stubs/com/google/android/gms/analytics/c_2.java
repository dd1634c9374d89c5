// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name com.google.android.gms.analytics.c_2):
// hands out trackers that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class c_2 {
    private static c_2 instance;

    private final Context context;

    private c_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** getInstance(context). */
    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    /** newTracker(configResId): the tracker's id is the config's <string name="ga_trackingId">. */
    public g a(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker config resource " + configResId, e);
        } finally {
            parser.close();
        }
        return new g(trackingId);
    }
}
