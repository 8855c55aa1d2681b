package com.syverex.pocketconn.free.script;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.ColumnInfo;
import com.syverex.pocketconn.common.DataSetWrapper;
import com.syverex.pocketconn.common.LogStamp;
import com.syverex.pocketconn.common.ReportBuilder;
import com.syverex.pocketconn.common.ReportSender;
import com.syverex.pocketconn.common.ReportSettings;
import com.syverex.pocketconn.common.ReportWriter;

import csv.parser.CsvReader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.Scanner;

/**
 * The File connector: its scripts are the files of the script folder, and each names a data file
 * in the "Files" folder beside it, which runScript shows as a page.
 */
public final class FileConnector extends ScriptPageHandler {

    static LogStamp stamper = new LogStamp();
    // Script folder of the request being answered; the data files are in "Files" beside it.
    String scriptFolder = new String();

    public final synchronized void dispatchService(JSONObject request, JSONObject response, String name, LinkedList services, String folder, StringPair pair) {

        stamper.setTag(pair.key);
        scriptFolder = folder;
        dispatchScriptService(request, response, name, services, folder, pair, AppConfig.fileCategory, AppConfig.fileEditable, "Edit/Create a File Script");
    }

    @Override
    public final synchronized ReportSettings parseScript(Scanner parser, ReportSettings currentScript, String connector) {
        return new DatabaseScriptService().parseScript(parser, currentScript, connector);
    }

    @Override
    public final void runScript(JSONObject request, JSONObject response, ReportSettings currentScript, StringPair pair) {

        LinkedList records = new LinkedList();
        String fileName = new String();

        try {
            fileName = fillParameters(request, currentScript);
            File dataFile = resolveScriptFile(new File(scriptFolder).getAbsoluteFile().getParent() + "/Files", fileName);
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            Boolean listed = false;
            for (String known : AppConfig.fileExtensions) {
                listed = listed | (extension.length() > 0 & extension.equalsIgnoreCase(known));
            }
            if (!listed) {
                sendScriptError(response, "File", "Unsupported File Type: " + fileName);
                return;
            }
            if ("csv".equals(extension)) {
                CsvReader reader = new CsvReader(new FileReader(dataFile), currentScript.getDelimiter(), currentScript.getQuote());
                String[] record;
                while ((record = reader.readNext()) != null) {
                    records.add(record);
                }
                reader.close();
            } else {
                Scanner lines = new Scanner(dataFile);
                while (lines.hasNextLine()) {
                    records.add(new String[]{lines.nextLine()});
                }
                lines.close();
            }
        } catch (Exception ex) {
            sendScriptError(response, "File", "Unable to read File: " + fileName, "File Error: " + ex.getMessage());
            return;
        }

        try {
            ReportBuilder body = new ReportBuilder();
            ReportWriter reportLine = new ReportWriter();

            body.setTitle(currentScript.getName());
            if (!currentScript.getDrillSubtitleColumn().equals("")) {
                body.setSubtitleColumn(currentScript.getDrillSubtitleColumn());
            }
            if (!"".equals(currentScript.getDrillService())) {
                body.setConnector(currentScript.getDrillConnector());
                body.setService(currentScript.getDrillService());
                body.setSubtitle(request.has("PConnSubtitle") ? request.getString("PConnSubtitle") : "Tap to Drill");
                for (int i = 0; i < currentScript.getDrillParamCount(); i++) {
                    ColumnInfo detail = currentScript.getDrillParam(i);
                    body.addParameter(detail.getName(), detail.getDrillValue());
                    body.setPrompt(detail.getPrompt());
                }
            } else {
                body.setSubtitle(request.has("PConnSubtitle") ? request.getString("PConnSubtitle") : "Tap [Back] to close");
            }
            body.setRotate(currentScript.getRotate());
            if (!"".equals(currentScript.getKpiSet())) {
                body.setKpiSet(currentScript.getKpiSet());
                body.setKpiColumn(currentScript.getKpiColumn());
                body.setKpiRed(currentScript.getKpiRed());
                body.setKpiGreen(currentScript.getKpiGreen());
            }
            // a graph is only set up when both axis columns are given
            if (!"".equals(currentScript.getGraphX()) & !"".equals(currentScript.getGraphY())) {
                if (!"".equals(currentScript.getGraphType())) {
                    body.setGraphType(currentScript.getGraphType());
                }
                if (!"".equals(currentScript.getGraphCalc())) {
                    body.setGraphCalc(currentScript.getGraphCalc());
                }
                body.setGraphX(currentScript.getGraphX());
                body.setGraphY(currentScript.getGraphY());
            }

            // the first record is the header row
            String[] headerRecord = records.isEmpty() ? new String[]{""} : (String[]) records.removeFirst();
            int iColumnCount = headerRecord.length;
            reportLine.addValues(headerRecord);
            reportLine.writeStyle(currentScript.getHeaderStyle());
            reportLine.writeGrid(currentScript.getGrid());
            if (!"".equals(currentScript.getKpiSet())) {
                reportLine.writeKpi("4");
            }
            body.addRow(reportLine, 0);

            // paging offsets from the context: Next reads its first cell, Previous its second
            int iOffset = 0;
            int iPageRows = records.size();
            Boolean paged = !currentScript.getPivot() & AppConfig.pagingEnabled;
            if (paged) {
                iPageRows = Math.max(1, AppConfig.cellsPerPage / iColumnCount);
                DataSetWrapper context = new DataSetWrapper();
                if (request.has("PConnContext")) {
                    context.setValues(request.getJSONArray("PConnContext"));
                    if (request.has("PConnNext")) {
                        iOffset = Integer.parseInt(context.getValue(0));
                    } else if (request.has("PConnPrevious")) {
                        iOffset = Integer.parseInt(context.getValue(1));
                    }
                }
            }
            int iEnd = Math.min(records.size(), iOffset + iPageRows);

            for (int row = iOffset; row < iEnd; row++) {
                reportLine = new ReportWriter();
                reportLine.addValues((String[]) records.get(row));
                if (currentScript.getKpiColumn() > 0) {
                    reportLine.computeKpi(currentScript, currentScript.getKpiColumn());
                }
                if ((body.getRowCount() + 1) % 2 == 0) {
                    reportLine.writeStyle(currentScript.getOddRowStyle());
                } else {
                    reportLine.writeStyle(currentScript.getEvenRowStyle());
                }
                reportLine.writeGrid(currentScript.getGrid());
                body.addRow(reportLine, 0);
            }

            if (currentScript.getPivot()) {
                body.buildPivotTable(currentScript.getHeaderStyle(), currentScript.getOddRowStyle(), currentScript.getEvenRowStyle(), currentScript.getGrid());
            }

            if (paged & ((iEnd < records.size()) | (iOffset > 0))) {
                DataSetWrapper context = new DataSetWrapper();
                context.addValue(Integer.toString(iEnd));
                context.addValue(Integer.toString(Math.max(0, iOffset - iPageRows)));
                body.setNext(iEnd < records.size());
                body.setPrevious(iOffset > 0);
                body.setContext(context);
            }

            if (AppConfig.consoleLogging) {
                System.out.println(stamper.formatStamp() + "  Returned Rows " + (iOffset + 1) + "-" + iEnd);
            }

            ReportSender sender = new ReportSender();
            sender.submit(body);
            response.put("Pages", sender.getPages());
        } catch (Exception ex) {
            sendScriptError(response, "File", "An unexpected Error has occurred", "File Error: " + ex.getMessage());
        }
    }
}
