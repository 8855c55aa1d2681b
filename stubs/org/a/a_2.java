/*
 * Stand-in for the obfuscated copy of org.json's JSONArray that the code calls as org.a.a_2.
 * It hands every call on to org.json (Android's own in the app); only the members that the code
 * calls are here. Objects read through a(i) come back as org.a.c, replaced in place, so that
 * changes made through them reach this array.
 */
package org.a;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 extends JSONArray {

    public a_2() {
        super();
    }

    // length
    public int a() {
        return length();
    }

    // put
    public a_2 a(Object value) {
        put(value);
        return this;
    }

    // getJSONObject
    public c a(int index) throws JSONException {
        getJSONObject(index);
        Object value = get(index);
        Object live = c.toLive(value);
        if (live != value) {
            put(index, live);
        }
        return (c) live;
    }

    // getString
    public String b(int index) throws JSONException {
        return getString(index);
    }

    // put(int)
    public a_2 c(int value) {
        put(value);
        return this;
    }

    // remove
    public Object d(int index) {
        return remove(index);
    }
}
