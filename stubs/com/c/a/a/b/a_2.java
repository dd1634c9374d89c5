// Stand-in for android-priority-jobqueue's Configuration (obfuscated name com.c.a.a.b.a_2).
package com.c.a.a.b;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final com.c.a.a.e.a_2 logger;

    a_2(Context context, com.c.a.a.e.a_2 logger) {
        this.context = context;
        this.logger = logger;
    }

    /** Configuration.Builder. */
    public static class a_3 {
        private final Context context;
        private com.c.a.a.e.a_2 logger;

        public a_3(Context context) {
            this.context = context;
        }

        /** customLogger(logger). */
        public a_3 a(com.c.a.a.e.a_2 logger) {
            this.logger = logger;
            return this;
        }

        /** build(). */
        public a_2 a() {
            return new a_2(context, logger);
        }
    }
}
