// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.config.Configuration.
package com.birbit.android.jobqueue.config;

import android.content.Context;

import com.birbit.android.jobqueue.log.CustomLogger;

public class Configuration {
    public final Context context;
    public final CustomLogger logger;

    Configuration(Context context, CustomLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Only customLogger is offered; the library's builder also sets consumer counts and more.
     */
    public static class Builder {
        private final Context context;
        private CustomLogger logger;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customLogger(CustomLogger logger) {
            this.logger = logger;
            return this;
        }

        public Configuration build() {
            return new Configuration(context, logger);
        }
    }
}
