/*
 * Stand-in for the obfuscated copy of org.json's JSONObject that the code calls as org.a.c.
 * It hands every call on to org.json (Android's own in the app); only the members that the code
 * calls are here. Children read through c(k) or a(k) come back as org.a types, replaced in place,
 * so that changes made through them reach this object also for text parsed with new c(json).
 */
package org.a;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c extends JSONObject {

    public c() {
        super();
    }

    public c(String json) throws JSONException {
        super(json);
    }

    // Turns a plain org.json child into its org.a form, with its own children turned too.
    static Object toLive(Object value) throws JSONException {
        if (value instanceof JSONObject && !(value instanceof c)) {
            JSONObject plain = (JSONObject) value;
            c result = new c();
            Iterator<String> keys = plain.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, toLive(plain.get(key)));
            }
            return result;
        }
        if (value instanceof JSONArray && !(value instanceof a_2)) {
            JSONArray plain = (JSONArray) value;
            a_2 result = new a_2();
            for (int i = 0; i < plain.length(); i++) {
                result.put(toLive(plain.get(i)));
            }
            return result;
        }
        return value;
    }

    // put
    public c a(String key, Object value) throws JSONException {
        put(key, value);
        return this;
    }

    // get
    public Object a(String key) throws JSONException {
        Object value = get(key);
        Object live = toLive(value);
        if (live != value) {
            put(key, live);
        }
        return live;
    }

    // getInt
    public int b(String key) throws JSONException {
        return getInt(key);
    }

    // getJSONArray
    public a_2 c(String key) throws JSONException {
        getJSONArray(key);
        return (a_2) a(key);
    }

    // getString
    public String d(String key) throws JSONException {
        return getString(key);
    }

    // has
    public boolean e(String key) {
        return has(key);
    }

    // remove
    public Object f(String key) {
        return remove(key);
    }
}
