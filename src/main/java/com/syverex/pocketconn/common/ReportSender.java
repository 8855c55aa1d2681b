package com.syverex.pocketconn.common;

// Collects report documents into a list of rows.
public final class ReportSender {
    // Root object.
    org.a.c document = new org.a.c();
    // Collected report documents.
    org.a.a_2 rows = new org.a.a_2();


    public final org.a.a_2 getRows() {
        return this.rows;
    }
    public final void setRows(org.a.a_2 rows ) {
        this.rows = rows;
    }

    // Add table content to document.
    public final void submit(ReportBuilder builder) {
        try {
            // Any version ending in "Trial" marks every submitted document with Trial = Yes.
            if (AppConfig.version.endsWith("Trial")) {
                builder.setProperty("Trial", "Yes");
            }
            builder.getDocument().a("Rows", builder.getCurrentTable());
            // Parameters are attached only when at least one was added.
            if (builder.parameters.a() > 0) {
                builder.getDocument().a("Parameters", builder.parameters);
            }
            // Any earlier failure skips this, so the document is partly filled and not collected.
            this.rows.a(builder.getDocument()); 
        } catch (Exception e) {
            // No value.
        }
    }
}
