/*
 * Records one package's fetched change text together with a fetch timestamp in epoch milliseconds.
 */
package net.garsatix.myappfinder.io.model;

import java.util.Calendar;

public class RecentChange {
    public String packageName;
    public String content;
    public long fetchedAt;
    public boolean isNotFound;

    public RecentChange(String packageName) {
        // Chains to the two-argument form, so the not-found placeholder also gets empty content
        // and a timestamp.
        this(packageName, "");
        isNotFound = true;
    }

    public RecentChange(String packageName, String content) {
        this.packageName = packageName;
        this.content = content;
        this.fetchedAt = Calendar.getInstance().getTimeInMillis();
    }
}
