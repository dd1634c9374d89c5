/*
 * Tests how IconUrlResolver chooses a page's icon from the link tags in its HTML head. The chosen
 * href is resolved against the page URL, keeping the port and handling root-relative and
 * scheme-relative forms. resolve wraps the head in a minimal document and gives null when no icon
 * is found.
 */
package net.garsatix.myappfinder.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconUrlResolverTest {

    private static String resolve(String pageUrl, String head) {
        // The resolver is built with the page URL as the base and is then called with the whole
        // HTML text.
        Uri icon = new IconUrlResolver(pageUrl).call("<html><head>" + head + "</head><body></body></html>");
        return icon == null ? null : icon.toString();
    }

    @Test
    public void choosesLargestDeclaredIconThenTouchThenShortcutIcon() {
        // Largest sizes wins; a link without sizes counts only until a sized one; "any" is skipped.
        assertEquals("https://example.com:8443/big.png", resolve("https://example.com:8443/a/page",
                "<link rel='icon' href='/plain.png'><link rel='icon' sizes='32x32' href='/small.png'>"
                        + "<link rel='icon' sizes='192x192' href='/big.png'><link rel='icon' sizes='any' href='/v.svg'>"
                        + "<link rel='icon' href='/late.png'>"));
        // An apple-touch-icon outranks a shortcut icon even at 57x57, and the scheme-relative href
        // takes the page's https scheme.
        assertEquals("https://cdn.example.com/t.png", resolve("https://example.com/",
                "<link rel='apple-touch-icon' sizes='57x57' href='//cdn.example.com/t.png'>"
                        + "<link rel='shortcut icon' href='/favicon.ico'>"));
        assertEquals("https://example.com/favicon.ico", resolve("https://example.com/news",
                "<link rel='shortcut icon' href='/favicon.ico'>"));
        // A head with no icon link makes call return null.
        assertNull(resolve("https://example.com/", "<title>No icon</title>"));
    }
}
