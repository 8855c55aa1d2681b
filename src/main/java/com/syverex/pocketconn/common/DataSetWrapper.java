package com.syverex.pocketconn.common;

import org.json.JSONArray;

// Wraps a data set array.
public final class DataSetWrapper {
    JSONArray dataSet = new JSONArray();

    // Return number of rows.
    public final int getRowCount() {
        // Not guarded, so exceptions reach the caller, unlike the other methods.
        int count = this.dataSet.length();
        return (count);
    }

    // Get cell value by index.
    public final String getCell(int cell) {
        String value = "";

        // Any failure leaves "", so a failed lookup looks like an empty cell.
        try {
            value = this.dataSet.getString(cell);
        } catch (Exception e) {
            // No value.
        }
        return (value);
    }

    // Add cell value.
    public final void addValue(String value) {
        try {
            // Failures are swallowed, so the value is silently not added.
            this.dataSet.put(value);
        } catch (Exception e) {
            // No value.
        }
    }

    // Set dataset.
    public final void setDataSet(JSONArray dataSet) {
        try {
            // A plain assignment, so null is accepted. getRowCount then throws.
            this.dataSet = dataSet;
        } catch (Exception e) {
            // No value.
        }
    }
}
