// Stand-in for jsoup's Element (obfuscated name org.jsoup.nodes.h): hands on to org.jsoup.nodes.Element.
package org.jsoup.nodes;

import org.a.c.c_2;

public class h {
    private final Element element;

    public h(Element element) {
        this.element = element;
    }

    /** select(css). */
    public c_2 a(String cssQuery) {
        return new c_2(element.select(cssQuery));
    }

    /** attr(name). */
    public String c(String attributeKey) {
        return element.attr(attributeKey);
    }

    /** hasAttr(name). */
    public boolean d(String attributeKey) {
        return element.hasAttr(attributeKey);
    }
}
