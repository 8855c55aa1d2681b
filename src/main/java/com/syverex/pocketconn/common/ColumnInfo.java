package com.syverex.pocketconn.common;

import org.json.JSONObject;

// Holds name, label, type and enabled state of a column.
public final class ColumnInfo {
    /**
     * Strings start empty and enabled starts false, so the getters return null only after a setter
     * was given null.
     */
    String name = "";
    String label = "";
    String type = "";
    Boolean enabled = false;
    JSONObject options = new JSONObject();

    public final String getName() {
        return this.name;
    }
    public final void setEnabled(Boolean value) {
        // null is stored as given. A caller unboxing getEnabled() in a condition then throws
        // NullPointerException.
        this.enabled = value;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLabel() {
        return this.label;
    }
    public final void setLabel(String value) {
        this.label = value;
    }

    public final String getType() {
        return this.type;
    }
    public final void setType(String value) {
        this.type = value;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

}
