package net.garsatix.myappfinder.icon;

import android.net.Uri;
import android.text.TextUtils;

import org.jsoup.nodes.h;

import rx.c.e_2;

public class IconUrlResolver
        implements e_2<String, Uri> {

    private final String pageUrl;

    public IconUrlResolver(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    // Picks the href with the largest declared size; links without sizes only count until a sized one is found
    private String findLargestIcon(org.a.c.c_2 elements) {
        String iconUrl = null;
        int maxSize = 0;
        for (int i = 0; i < elements.size(); ++i) {
            h el = elements.get(i);
            if (el.d("sizes")) {
                String[] sizes = el.c("sizes").split("x");
                if (sizes.length != 2) {
                    continue;
                }
                try {
                    int width = Integer.parseInt(sizes[0]);
                    int height = Integer.parseInt(sizes[1]);
                    int size = width * height;
                    if (size > maxSize) {
                        iconUrl = el.c("href");
                        maxSize = size;
                    }
                } catch (NumberFormatException e) {
                    // continue
                }
            } else if (maxSize < 1) {
                iconUrl = el.c("href");
            }
        }
        return iconUrl;
    }

    private String findIconLink(h head) {
        String iconLink = findLargestIcon(head.a("link[rel='icon']"));
        if (TextUtils.isEmpty(iconLink)) {
            iconLink = findLargestIcon(head.a("link[rel='apple-touch-icon']"));
            if (TextUtils.isEmpty(iconLink)) {
                iconLink = findLargestIcon(head.a("link[rel='apple-touch-icon-precomposed']"));
                if (TextUtils.isEmpty(iconLink)) {
                    h shortcut = head.a("link[rel='shortcut icon']").c();
                    if (shortcut != null && shortcut.d("href")) {
                        iconLink = shortcut.c("href");
                    }
                }
            }
        }
        return iconLink;
    }

    @Override
    public Uri a(String html) {
        h head = org.a.a_2.a(html).a("head").c();
        if (head == null) {
            return null;
        }
        String iconLink = findIconLink(head);
        if (!TextUtils.isEmpty(iconLink)) {
            Uri pageUri = Uri.parse(pageUrl);
            if (iconLink.startsWith("//")) {
                iconLink = pageUri.getScheme() + ":" + iconLink;
            } else if (iconLink.startsWith("/")) {
                int port = pageUri.getPort();
                if (port > -1) {
                    iconLink = pageUri.getScheme() + "://" + pageUri.getHost() + ":" + port + iconLink;
                } else {
                    iconLink = pageUri.getScheme() + "://" + pageUri.getHost() + iconLink;
                }
            }
        }
        if (!TextUtils.isEmpty(iconLink)) {
            e.a.a_2.a("founded icon url: %s", iconLink);
            return Uri.parse(iconLink);
        }
        return null;
    }
}
