// Stand-in for Facebook's ShareLinkContent (obfuscated name com.facebook.share.b.f): a title and a link.
package com.facebook.share.b;

import android.net.Uri;

public class f {
    private final String contentTitle;
    private final Uri contentUrl;

    f(String contentTitle, Uri contentUrl) {
        this.contentTitle = contentTitle;
        this.contentUrl = contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    /** ShareLinkContent.Builder. */
    public static class a_2 {
        private String title;
        private Uri url;

        /** setContentTitle(title). */
        public a_2 e(String contentTitle) {
            title = contentTitle;
            return this;
        }

        /** setContentUrl(uri). */
        public a_2 a(Uri contentUrl) {
            url = contentUrl;
            return this;
        }

        /** build(). */
        public f a() {
            return new f(title, url);
        }
    }
}
