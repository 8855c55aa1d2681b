package com.syverex.pocketconn.common;

import java.util.LinkedList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportBuilder {
    // Root object.
    JSONObject document = new JSONObject();
    // Page rows.
    JSONArray rows = new JSONArray();
    // Parameter object.
    JSONArray parameters = new JSONArray();
    // Values of the rows added with a sort column, in sorted order.
    LinkedList sortedRows = new LinkedList();

    private JSONObject getRow(int index) {
    	// Returns null if the lookup fails. The caller's next access then throws.
    	JSONObject row = null;
    	try {
            row = this.rows.getJSONObject(index);
        } catch (Exception e) {
        }
        return (row);
    }

    // Return document object.
    public final JSONObject getDocument() {
        return (this.document);
    }

    // Set KPI column.
    public final void setKpiColumn(int column) {
        try {
        	this.document.put("KPIColumn", column);
        } catch (Exception e) {
        }
    }

    // Build a pivot table.
    public final void buildPivotTable(int topStyle, int style1, int style2, Boolean grid) {
        String ownKey = new String("");
        Boolean foundKey = false;
        ReportWriter row = new ReportWriter();
        // The pivot is built in a separate builder, so a failure before the rows swap leaves this
        // builder's rows unchanged. Any exception ends the whole method silently.
        ReportBuilder output = new ReportBuilder();
        ReportBuilder source = this;
        JSONArray pivot = new JSONArray();
        JSONArray values;
        JSONObject sourceRow;
        int index;
        int n;
        LinkedList headers = new LinkedList();
        int columnCount = 1;
        int startColumn = 1;
        int currentRow = 1;
        String pivotKey;
        try {
            for (index = 0; index < source.rows.length(); index++) {
                sourceRow = source.getRow(index);
                values = sourceRow.getJSONArray("Values");
                int cols = values.length();
                // Add headers as KPI columns and columns until column name.                
                if (index == 0) {
                    row = new ReportWriter();
                    // Row 0 is the header row. Its last two columns are the KPI name and its
                    // value, and the columns before them are parameters. With 4 columns,
                    // startColumn is 2.
                    startColumn = (cols - 2);                    
                    // Add columns to first row.
                    for (n = 0; n < startColumn; n++) {
                        row.addValues(new String[] { values.getString(n) });
                    }

                } else {
                    // Add header for KPI collection in sorted order.
                    foundKey = false;
                    // KPI names are kept in ascending compareTo order, which is case-sensitive,
                    // and a duplicate is skipped.
                    for (n = 0; n < headers.size(); n++) {
                        String value = (String) headers.get(n);
                        // Same header name already exists.
                        if (value.compareTo(values.getString(startColumn)) == 0) {
                            foundKey = true;
                            break;
                        }
                        if (value.compareTo(values.getString(startColumn)) > 0) {
                            headers.add(n, values.getString(startColumn));
                            foundKey = true;
                            break;
                        }
                    }
                    if (!foundKey) {
                        headers.addLast(values.getString(startColumn));
                    }
                    // Keep the column count of the first row.
                    cols = columnCount;
                }
                // Only row 0 sets this, so the value column is always the header's last column.
                columnCount = cols;
            }
 
            // Add generated headers.
            for (n = 1; n <= headers.size(); n++) {
                row.addValues(new String[] { (String) headers.get(n - 1) });
            }
            row.writeStyle(topStyle);
            row.writeGrid(grid);
            output.addRow(row, 0);


            // Now build the table body.
            currentRow = 1;
            // Row 0 is skipped here because it has already become the header row.
            for (index = 0; index < source.rows.length(); index++) {
                sourceRow = source.getRow(index);
                values = sourceRow.getJSONArray("Values");
                if (index > 0) {
                    // New row content starts with a new key in the first column.
                    if (!ownKey.equals(values.getString(0))) {
                        // Finish "old" pivot row.
                        if (currentRow > 1) {
                            // Finish current grid.
                            for (; currentRow <= headers.size(); currentRow++) {
                                // Missing KPIs are filled with " " so each row reaches the
                                // header's width.
                                row.addValues(new String[] { " " });
                            }
                            // The parity of output.rows.length() + 1 picks style1 when even and
                            // style2 when odd.
                            if (((output.rows.length() + 1) % 2) == 0) {
                                row.writeStyle(style1);
                            } else {
                                row.writeStyle(style2);
                            }
                            row.writeGrid(grid);
                            output.addRow(row, 0);
                        }
                        row = new ReportWriter();
                        ownKey = values.getString(0);
                        // Start a new row.
                        currentRow = 1;
                        // Add parameter columns.
                        for (n = 0; n < startColumn; n++) {
                            row.addValues(new String[] { values.getString(n) });
                        }
                    }
                    int headerColumn = currentRow;
                    // Insert blank KPIs until the header of this value is reached.
                    for (; currentRow <= headers.size()
                            && ((String) headers.get(currentRow - 1)).compareTo(values.getString(startColumn)) < 0; currentRow++) {
                        row.addValues(new String[] { " " });
                        headerColumn++;
                    }
                    // Fill value into row.
                    row.addValues(new String[] { values.getString(columnCount - 1) });
                    // Move past the header column just filled.
                    currentRow = headerColumn + 1;
                }
            }
            // Flush the last pivot row, since rows are otherwise only written when the key
            // changes.
            if (currentRow > 1) {
                for (; currentRow <= headers.size(); currentRow++) {
                    row.addValues(new String[] { " " });
                }
                if (((output.rows.length() + 1) % 2) == 0) {
                    row.writeStyle(style1);
                } else {
                    row.writeStyle(style2);
                }
                row.writeGrid(grid);
                output.addRow(row, 0);
            }
            source = output;
            pivot = source.rows;
            try {
                // This replaces the source rows with the pivot rows. sortedRows is left as it was.
                this.rows = pivot;
            } catch (Exception e) {
            }
            // Set pivot column.
            pivotKey = Integer.toString(startColumn + 1);
            this.document.put("Pivot", pivotKey);
        } catch (Exception e2) {
        }
    }

    // Set alternating row format.
    public final void addAlternatingRows(int style1, int style2, Boolean grid) {
        ReportWriter row = new ReportWriter();
        // Each entry of sortedRows is appended to rows via addRow with key 0. The first gets
        // style2, the second style1, and so on. sortedRows is not cleared, so a second call appends
        // the same entries again.
        for (int n = 0; n < this.sortedRows.size(); n++) {
            JSONArray values = (JSONArray) this.sortedRows.get(n);
            try {
                row.values = values;
            } catch (Exception e) {
            }
            if (((n + 1) % 2) == 0) {
                row.writeStyle(style1);
            } else {
                row.writeStyle(style2);
            }
            row.writeGrid(grid);
            this.addRow(row, 0);
            row = new ReportWriter();
        }
    }

    // Set context.
    public final void setContext(DataSetWrapper context) {
        try {
        	// A null context throws here, and the error is swallowed, leaving Context unset.
        	this.document.put("Context", context.values);
        } catch (Exception e) {
        }
    }

    // Add row to table buffer, or insert it sorted by the given key column.
    public final void addRow(ReportWriter row, int key) {
        int n;
        Boolean foundValue = false;

        try {
            // Key is a 1-based column: key 2 compares index 1. The row's values go into sortedRows
            // only, without attributes. The order is case-insensitive, and ties go after existing
            // entries because only a strict "< 0" inserts.
            if (key != 0) {
                foundValue = false;
                for (n = 0; n < this.sortedRows.size(); n++) {
                    String rowKey = row.readValue(key - 1);
                    String listedKey = ((JSONArray) this.sortedRows.get(n)).getString(key - 1);
                    String cmp1 = rowKey.toLowerCase();
                    String cmp2 = listedKey.toLowerCase();

                    if (cmp1.compareTo(cmp2) < 0) {
                        foundValue = true;
                        this.sortedRows.add(n, row.values);
                        break;
                    }

                }
                if (!foundValue) {
                    this.sortedRows.addLast(row.values);
                }
                return;
            }
            // With key 0 the row is appended to rows. "Parameters" is set only when
            // entries were added.
            row.attributes.put("Values", row.values);
            if (row.parameters.length() > 0) {
                row.attributes.put("Parameters", row.parameters);
            }
            this.rows.put(row.attributes);
        } catch (Exception e) {
        }
    }

    // Set Rotate property.
    public final void setRotate(Boolean rotate) {
        try {
            // A null Boolean throws when unboxed, and the error is swallowed, so Rotate stays
            // unset. The same holds for Next, Previous and Prompt.
            if (rotate) {
                this.document.put("Rotate", "Yes");
            } else {
                this.document.put("Rotate", "No");
            }
        } catch (Exception e) {
        }
    }

    // Set title property.
    public final void setTitle(String value) {
        try {
        	this.document.put("Title", value);
        } catch (Exception e) {
        }
    }

    public final void addParameter(String name, String value) {
        try {
            JSONObject parameter = new JSONObject();
            parameter.put("Name", name);
            parameter.put("Value", value);
            this.parameters.put(parameter);
        } catch (Exception e) {
        }
    }
    
    // Set rows.
    public final void setRows(JSONArray rows) {
        try {
        	this.rows = rows;
        } catch (Exception e) {
        }
    }
    // Set document.
    public final void setDocument(JSONObject page) {
        try {
        	this.document = page;
        } catch (Exception e) {
        }
    }
    // Return rows.
    public final JSONArray getRows() {
        return (this.rows);
    }
    // Set next property.
    public final void setNext(Boolean next) {
        try {
            if (next) {
                this.document.put("Next", "Yes");
            } else {
                this.document.put("Next", "No");
            }
        } catch (Exception e) {
        }
    }
    // Set subtitle property.
    public final void setSubtitle(String subtitle) {
        try {
        	this.document.put("Subtitle", subtitle);
        } catch (Exception e) {
        }
    }
    // Set generic property.
    public final void setProperty(String name, String value) {
        try {
        	this.document.put(name, value);
        } catch (Exception e) {
        }
    }
    // Return number of rows in report.
    public final int getRowCount() {
        int count;
        // Not guarded, so exceptions reach the caller.
        count = this.rows.length();
        return (count);
    }
    // Set previous property.
    public final void setPrevious(Boolean previous) {
        try {
            if (previous) {
                this.document.put("Previous", "Yes");
            } else {
                this.document.put("Previous", "No");
            }
        } catch (Exception e) {
        }
    }
    // Set subtitle column property.
    public final void setSubtitleColumn(String value) {
        try {
        	this.document.put("SubtitleColumn", value);
        } catch (Exception e) {
        }
    }
    // Set prompt property.
    public final void setPrompt(Boolean prompt) {
        try {
            if (prompt) {
                this.document.put("Prompt", "Yes");
            } else {
                this.document.put("Prompt", "No");
            }
        } catch (Exception e) {
        }
    }
    // Set document type.
    public final void setType(String value) {
        try {
        	this.document.put("Type", value);
        } catch (Exception e) {
        }
    }
    // Set service.
    public final void setService(String value) {
        try {
        	this.document.put("Service", value);
        } catch (Exception e) {
        }
    }
    // Set connector.
    public final void setConnector(String value) {
        try {
        	this.document.put("Connector", value);
        } catch (Exception e) {
        }
    }
    // Set graph type.
    public final void setGraphType(String value) {
        try {
        	this.document.put("GraphType", value);
        } catch (Exception e) {
        }
    }
    // Set graph calculation.
    public final void setGraphCalc(String value) {
        try {
        	this.document.put("GraphCalc", value);
        } catch (Exception e) {
        }
    }
    // Set graph column.
    public final void setGraphX(String value) {
        try {
        	this.document.put("GraphX", value);
        } catch (Exception e) {
        }
    }
    // Set graph column.
    public final void setGraphY(String value) {
        try {
        	this.document.put("GraphY", value);
        } catch (Exception e) {
        }
    }
    // Set KPI set.
    public final void setKpiSet(String value) {
        try {
        	this.document.put("KPISet", value);
        } catch (Exception e) {
        }
    }
    // Set KPI red.
    public final void setKpiRed(String value) {
        try {
        	this.document.put("KPIRed", value);
        } catch (Exception e) {
        }
    }
    // Set KPI green.
    public final void setKpiGreen(String value) {
        try {
        	this.document.put("KPIGreen", value);
        } catch (Exception e) {
        }
    }
}
