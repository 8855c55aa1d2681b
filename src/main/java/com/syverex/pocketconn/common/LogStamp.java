package com.syverex.pocketconn.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogStamp {
    String tag = new String("");

    public final String formatStamp() {
        String stamp = "";
        Date date    = new Date();
        // A new formatter each call means no instance is shared, since SimpleDateFormat is not
        // thread-safe. The stamp is dot-separated date fields, then ":tag:". An empty tag gives a
        // trailing "::".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        stamp = dateFormat.format(date) + ":" + this.tag + ":";
        return (stamp);
    }
    /**
     * Set a tag string for message stamps.
     * @param tag string
     */
    public final void setTag(String tag) {
        this.tag = tag;
    }
}
