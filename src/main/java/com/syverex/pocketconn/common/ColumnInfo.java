package com.syverex.pocketconn.common;

import org.json.JSONObject;

// Holds a script parameter: its name, drill value, default value and prompt flag.
public final class ColumnInfo {
    /**
     * Strings start empty and prompt starts false, so the getters return null only after a setter
     * was given null.
     */
    String name = "";
    String drillValue = "";
    String defaultValue = "";
    Boolean prompt = false;
    JSONObject options = new JSONObject();

    public final String getName() {
        return this.name;
    }
    public final void setPrompt(Boolean value) {
        // null is stored as given. A caller unboxing getPrompt() in a condition then throws
        // NullPointerException.
        this.prompt = value;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDrillValue() {
        return this.drillValue;
    }
    public final void setDrillValue(String value) {
        this.drillValue = value;
    }

    public final String getDefaultValue() {
        return this.defaultValue;
    }
    public final void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    public final Boolean getPrompt() {
        return this.prompt;
    }

}
