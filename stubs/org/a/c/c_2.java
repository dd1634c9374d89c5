// Stand-in for jsoup's Elements (obfuscated name org.a.c.c_2): hands on to org.jsoup.select.Elements.
package org.a.c;

import java.util.AbstractList;

import org.jsoup.nodes.h;
import org.jsoup.select.Elements;

public class c_2 extends AbstractList<h> {
    private final Elements elements;

    public c_2(Elements elements) {
        this.elements = elements;
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public h get(int index) {
        return new h(elements.get(index));
    }

    /** first, or null when empty. */
    public h c() {
        return elements.isEmpty() ? null : get(0);
    }
}
