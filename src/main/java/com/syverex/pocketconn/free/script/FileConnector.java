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

    public final synchronized void dispatchService(JSONObject request, JSONObject response, String name, LinkedList services, String folder, StringPair destination) {

        stamper.setTag(destination.key);
        scriptFolder = folder;
        dispatchScriptService(request, response, name, services, folder, destination, AppConfig.fileCategory, AppConfig.fileEditable, "Edit/Create a File Script");
    }

    @Override
    public final synchronized ReportSettings parseScript(Scanner parser, ReportSettings header, String name) {
        return new DatabaseScriptService().parseScript(parser, header, name);
    }

    @Override
    public final void runScript(JSONObject request, JSONObject response, ReportSettings header, StringPair destination) {

        LinkedList records = new LinkedList();
        String fileName = new String();

        try {
            fileName = fillParameters(request, header);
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
                CsvReader reader = new CsvReader(new FileReader(dataFile), header.getDelimiter(), header.getQuote());
                String[] record;
                while ((record = reader.readAll()) != null) {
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

            body.setTitle(header.getName());
            if (!header.getDrillSubtitleColumn().equals("")) {
                body.setSubtitleColumn(header.getDrillSubtitleColumn());
            }
            if (!"".equals(header.getDrillService())) {
                body.setConnector(header.getDrillConnector());
                body.setService(header.getDrillService());
                body.setSubtitle(request.has("PConnSubtitle") ? request.getString("PConnSubtitle") : "Tap to Drill");
                for (int i = 0; i < header.getDrillParamCount(); i++) {
                    ColumnInfo detail = header.getDrillParam(i);
                    body.addParameter(detail.getName(), detail.getDrillValue());
                    body.setPrompt(detail.getPrompt());
                }
            } else {
                body.setSubtitle(request.has("PConnSubtitle") ? request.getString("PConnSubtitle") : "Tap [Back] to close");
            }
            body.setRotate(header.getRotate());
            if (!"".equals(header.getKpiSet())) {
                body.setKpiSet(header.getKpiSet());
                body.setKpiColumn(header.getKpiColumn());
                body.setKpiRed(header.getKpiRed());
                body.setKpiGreen(header.getKpiGreen());
            }
            // a graph is only set up when both axis columns are given
            if (!"".equals(header.getGraphX()) & !"".equals(header.getGraphY())) {
                if (!"".equals(header.getGraphType())) {
                    body.setGraphType(header.getGraphType());
                }
                if (!"".equals(header.getGraphCalc())) {
                    body.setGraphCalc(header.getGraphCalc());
                }
                body.setGraphX(header.getGraphX());
                body.setGraphY(header.getGraphY());
            }

            // the first record is the header row
            String[] headerRecord = records.isEmpty() ? new String[]{""} : (String[]) records.removeFirst();
            int iColumnCount = headerRecord.length;
            reportLine.addValues(headerRecord);
            reportLine.writeStyle(header.getHeaderStyle());
            reportLine.writeGrid(header.getGrid());
            if (!"".equals(header.getKpiSet())) {
                reportLine.writeKpi("4");
            }
            body.addRow(reportLine, 0);

            // paging offsets from the context: Next reads its first cell, Previous its second
            int iOffset = 0;
            int iPageRows = records.size();
            Boolean paged = !header.getPivot() & AppConfig.pagingEnabled;
            if (paged) {
                iPageRows = Math.max(1, AppConfig.cellsPerPage / iColumnCount);
                DataSetWrapper context = new DataSetWrapper();
                if (request.has("PConnContext")) {
                    context.setDataSet(request.getJSONArray("PConnContext"));
                    if (request.has("PConnNext")) {
                        iOffset = Integer.parseInt(context.getCell(0));
                    } else if (request.has("PConnPrevious")) {
                        iOffset = Integer.parseInt(context.getCell(1));
                    }
                }
            }
            int iEnd = Math.min(records.size(), iOffset + iPageRows);

            for (int row = iOffset; row < iEnd; row++) {
                reportLine = new ReportWriter();
                reportLine.addValues((String[]) records.get(row));
                if (header.getKpiColumn() > 0) {
                    reportLine.computeKpi(header, header.getKpiColumn());
                }
                if ((body.getTableCount() + 1) % 2 == 0) {
                    reportLine.writeStyle(header.getOddRowStyle());
                } else {
                    reportLine.writeStyle(header.getEvenRowStyle());
                }
                reportLine.writeGrid(header.getGrid());
                body.addRow(reportLine, 0);
            }

            if (header.getPivot()) {
                body.buildPivotTable(header.getHeaderStyle(), header.getOddRowStyle(), header.getEvenRowStyle(), header.getGrid());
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

            ReportSender package_ = new ReportSender();
            package_.submit(body);
            response.put("Pages", package_.getPages());
        } catch (Exception ex) {
            sendScriptError(response, "File", "An unexpected Error has occurred", "File Error: " + ex.getMessage());
        }
    }
}
