// Stand-in for Facebook's com.facebook.share.model.ShareLinkContent: a title and a link.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String contentTitle;
    private final Uri contentUrl;

    ShareLinkContent(String contentTitle, Uri contentUrl) {
        this.contentTitle = contentTitle;
        this.contentUrl = contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String title;
        private Uri url;

        public Builder setContentTitle(String contentTitle) {
            title = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            url = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(title, url);
        }
    }
}
