// Stand-in for Gson's JsonReader (obfuscated name com.google.a.d.a_2): is a com.google.gson.stream.JsonReader.
package com.google.a.d;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }
}
