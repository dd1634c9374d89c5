/*
 * Sends Google Analytics event and timing hits through the app's shared tracker and writes each
 * hit to the debug log. The int overloads turn string resource ids into text using the application
 * context and then pass it to the String trackEvent, so every event path ends in that one send
 * call.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.R;

import timber.log.Timber;

/**
 * Analytics utility class
 */
public class Analytics {

    /**
     * Each argument is a string resource id, and all three are looked up before anything is sent,
     * so an invalid id throws before a hit is built.
     */
    public static void trackEvent(int category, int action, int label) {
        final Context context = App.getInstance().getApplicationContext();

        trackEvent(context.getString(category), context.getString(action), context.getString(label));
    }

    public static void trackTiming(String category, String name, long millis) {
        App.getTracker().send(new HitBuilders.TimingBuilder().setCategory(category).setVariable(name).setValue(millis).build());
        Timber.d("timing - %s, %s, %d", category, name, millis);
    }

    /**
     * Category and action are fixed to the UI-action and button-press strings; only the label
     * varies between calls.
     */
    public static void trackButtonPress(int labelStrId) {
        trackEvent(R.string.t_cate_ui_action, R.string.t_action_button_press, labelStrId);
    }

    public static void trackButtonPress(String label) {
        final Context context = App.getInstance();

        trackEvent(context.getString(R.string.t_cate_ui_action),
                context.getString(R.string.t_action_button_press), label);
    }

    public static void trackEvent(String category, String action, String label) {
        App.getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        Timber.d("event - %s, %s, %s", category, action, label);
    }
}
