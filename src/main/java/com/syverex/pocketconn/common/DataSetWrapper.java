package com.syverex.pocketconn.common;

import org.json.JSONArray;

// Wraps a data set array, such as a page's paging Context (next and previous offsets).
public final class DataSetWrapper {
    JSONArray values = new JSONArray();

    // Return number of values.
    public final int getValueCount() {
        // Not guarded, so exceptions reach the caller, unlike the other methods.
        int count = this.values.length();
        return (count);
    }

    // Get value by index.
    public final String getValue(int index) {
        String value = "";

        // Any failure leaves "", so a failed lookup looks like an empty value.
        try {
            value = this.values.getString(index);
        } catch (Exception e) {
            // No value.
        }
        return (value);
    }

    // Add value.
    public final void addValue(String value) {
        try {
            // Failures are swallowed, so the value is silently not added.
            this.values.put(value);
        } catch (Exception e) {
            // No value.
        }
    }

    // Set values.
    public final void setValues(JSONArray values) {
        try {
            // A plain assignment, so null is accepted. getValueCount then throws.
            this.values = values;
        } catch (Exception e) {
            // No value.
        }
    }
}
