package com.syverex.pocketconn.common;

import org.json.JSONArray;
import org.json.JSONObject;

// Collects report documents into a list of pages.
public final class ReportSender {
    // Root object.
    JSONObject document = new JSONObject();
    // Collected report documents.
    JSONArray pages = new JSONArray();


    public final JSONArray getPages() {
        return this.pages;
    }
    public final void setPages(JSONArray pages ) {
        this.pages = pages;
    }

    // Add table content to document.
    public final void submit(ReportBuilder builder) {
        try {
            // Any version ending in "Trial" marks every submitted document with Trial = Yes.
            if (AppConfig.version.endsWith("Trial")) {
                builder.setProperty("Trial", "Yes");
            }
            builder.getDocument().put("Rows", builder.getRows());
            // Parameters are attached only when at least one was added.
            if (builder.parameters.length() > 0) {
                builder.getDocument().put("Parameters", builder.parameters);
            }
            // Any earlier failure skips this, so the document is partly filled and not collected.
            this.pages.put(builder.getDocument()); 
        } catch (Exception e) {
            // No value.
        }
    }
}
