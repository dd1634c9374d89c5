/*
 * Finds an icon URL in fetched HTML as an Rx function: call parses the page with Jsoup and
 * searches the head's link tags. It tries rel icon, then apple-touch-icon, then
 * apple-touch-icon-precomposed, each by largest declared size, and finally the first shortcut
 * icon. A link starting with // or / is made absolute with the scheme and host of the
 * constructor's page URL, and other links are returned as written. The result is null when there
 * is no head or no icon link.
 */
package net.garsatix.myappfinder.icon;

import android.net.Uri;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.functions.Func1;

import timber.log.Timber;

public class IconUrlResolver
        implements Func1<String, Uri> {

    private final String pageUrl;

    public IconUrlResolver(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    // Picks the href with the largest declared size; links without sizes only count until a sized one is found
    private String findLargestIcon(Elements elements) {
        String iconUrl = null;
        int maxSize = 0;
        for (int i = 0; i < elements.size(); ++i) {
            Element el = elements.get(i);
            if (el.hasAttr("sizes")) {
                // Only a single WxH value counts: 32x32 gives 1024, while "any" or "16x16 32x32"
                // split into other than two parts and are skipped, as are non-numeric parts.
                String[] sizes = el.attr("sizes").split("x");
                if (sizes.length != 2) {
                    continue;
                }
                try {
                    int width = Integer.parseInt(sizes[0]);
                    int height = Integer.parseInt(sizes[1]);
                    int size = width * height;
                    if (size > maxSize) {
                        iconUrl = el.attr("href");
                        maxSize = size;
                    }
                } catch (NumberFormatException e) {
                    // continue
                }
            } else if (maxSize < 1) {
                // Among unsized links the last one seen wins.
                iconUrl = el.attr("href");
            }
        }
        return iconUrl;
    }

    private String findIconLink(Element head) {
        // Each fallback runs only when the previous step found nothing or an empty href.
        String iconLink = findLargestIcon(head.select("link[rel='icon']"));
        if (TextUtils.isEmpty(iconLink)) {
            iconLink = findLargestIcon(head.select("link[rel='apple-touch-icon']"));
            if (TextUtils.isEmpty(iconLink)) {
                iconLink = findLargestIcon(head.select("link[rel='apple-touch-icon-precomposed']"));
                if (TextUtils.isEmpty(iconLink)) {
                    Element shortcut = head.select("link[rel='shortcut icon']").first();
                    if (shortcut != null && shortcut.hasAttr("href")) {
                        iconLink = shortcut.attr("href");
                    }
                }
            }
        }
        return iconLink;
    }

    @Override
    public Uri call(String html) {
        Element head = Jsoup.parse(html).select("head").first();
        if (head == null) {
            return null;
        }
        String iconLink = findIconLink(head);
        if (!TextUtils.isEmpty(iconLink)) {
            Uri pageUri = Uri.parse(pageUrl);
            // A protocol-relative link gets the page's scheme prepended.
            if (iconLink.startsWith("//")) {
                iconLink = pageUri.getScheme() + ":" + iconLink;
            } else if (iconLink.startsWith("/")) {
                // getPort returns -1 when the page URL names no port, so a port is added only when
                // it was explicit.
                int port = pageUri.getPort();
                if (port > -1) {
                    iconLink = pageUri.getScheme() + "://" + pageUri.getHost() + ":" + port + iconLink;
                } else {
                    iconLink = pageUri.getScheme() + "://" + pageUri.getHost() + iconLink;
                }
            }
        }
        if (!TextUtils.isEmpty(iconLink)) {
            Timber.v("founded icon url: %s", iconLink);
            return Uri.parse(iconLink);
        }
        return null;
    }
}
