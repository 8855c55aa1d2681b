package com.syverex.pocketconn.common;

// Wraps a data set array.
public final class DataSetWrapper {
    org.a.a_2 dataSet = new org.a.a_2();

    // Return number of rows.
    public final int getRowCount() {
        // Not guarded, so exceptions reach the caller, unlike the other methods.
        int count = this.dataSet.a();
        return (count);
    }

    // Get cell value by index.
    public final String getCell(int cell) {
        String value = "";

        // Any failure leaves "", so a failed lookup looks like an empty cell.
        try {
            value = this.dataSet.b(cell);
        } catch (Exception e) {
            // No value.
        }
        return (value);
    }

    // Add cell value.
    public final void addValue(String value) {
        try {
            // Failures are swallowed, so the value is silently not added.
            this.dataSet.a(value);
        } catch (Exception e) {
            // No value.
        }
    }

    // Set dataset.
    public final void setDataSet(org.a.a_2 dataSet) {
        try {
            // A plain assignment, so null is accepted. getRowCount then throws.
            this.dataSet = dataSet;
        } catch (Exception e) {
            // No value.
        }
    }
}
