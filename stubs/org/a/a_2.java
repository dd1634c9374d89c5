// Stand-in for jsoup's Jsoup (obfuscated name org.a.a_2): hands on to org.jsoup.Jsoup.
package org.a;

import org.jsoup.Jsoup;
import org.jsoup.nodes.h;

public class a_2 {
    private a_2() {
    }

    /** parse(html): the parsed document as an element. */
    public static h a(String html) {
        return new h(Jsoup.parse(html));
    }
}
