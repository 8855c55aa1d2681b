package com.syverex.pocketconn.free.script;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.LogStamp;
import com.syverex.pocketconn.common.ReportBuilder;
import com.syverex.pocketconn.common.ReportSender;
import com.syverex.pocketconn.common.ReportSettings;
import com.syverex.pocketconn.common.ReportWriter;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;
import java.util.Scanner;

/**
 * The Operating System connector: its scripts are the files of the script folder, and each is a
 * command line that runScript runs in that folder, showing its output as a page.
 */
public final class ServiceHandler extends ScriptPageHandler {

    static LogStamp stamper = new LogStamp();
    // Script folder of the request being answered; commands run in it.
    String scriptFolder = new String();

    public final synchronized void handleRequest(JSONObject request, JSONObject response, String name, LinkedList services, String folder, StringPair pair) {

        stamper.setTag(pair.key);
        scriptFolder = folder;
        dispatchScriptService(request, response, name, services, folder, pair, AppConfig.osCategory, AppConfig.osEditable, "Edit/Create an Operating System Script");
    }

    @Override
    public final synchronized ReportSettings parseScript(Scanner parser, ReportSettings currentScript, String connector) {
        return new DatabaseScriptService().parseScript(parser, currentScript, connector);
    }

    @Override
    public final void runScript(JSONObject request, JSONObject response, ReportSettings currentScript, StringPair pair) {

        String command = new String();
        LinkedList lines = new LinkedList();
        int exitCode;

        try {
            command = fillParameters(request, currentScript);
            ProcessBuilder builder;
            if (System.getProperty("os.name").startsWith("Windows")) {
                builder = new ProcessBuilder("cmd", "/c", command);
            } else {
                builder = new ProcessBuilder("sh", "-c", command);
            }
            builder.directory(new File(scriptFolder));
            builder.redirectErrorStream(true);
            Process process = builder.start();
            Scanner output = new Scanner(process.getInputStream());
            while (output.hasNextLine()) {
                lines.add(output.nextLine());
            }
            output.close();
            exitCode = process.waitFor();
        } catch (Exception ex) {
            sendScriptError(response, "Operating System", "Unable to run: " + command, "Error: " + ex.getMessage());
            return;
        }

        if (exitCode != 0) {
            lines.addFirst("Command: " + command + " ended with " + exitCode);
            sendScriptError(response, "Operating System", (String[]) lines.toArray(new String[0]));
            return;
        }

        try {
            ReportBuilder body = new ReportBuilder();
            ReportWriter reportLine = new ReportWriter();
            body.setTitle(currentScript.getName());
            body.setSubtitle(request.has("PConnSubtitle") ? request.getString("PConnSubtitle") : "Tap [Back] to close");
            body.setRotate(currentScript.getRotate());

            reportLine.addValues(new String[]{"Output"});
            reportLine.writeStyle(currentScript.getHeaderStyle());
            reportLine.writeGrid(currentScript.getGrid());
            body.addRow(reportLine, 0);

            for (Object line : lines) {
                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{(String) line});
                if ((body.getRowCount() + 1) % 2 == 0) {
                    reportLine.writeStyle(currentScript.getOddRowStyle());
                } else {
                    reportLine.writeStyle(currentScript.getEvenRowStyle());
                }
                reportLine.writeGrid(currentScript.getGrid());
                body.addRow(reportLine, 0);
            }

            if (AppConfig.consoleLogging) {
                System.out.println(stamper.formatStamp() + "  Returned " + body.getRowCount() + " Rows");
            }

            ReportSender sender = new ReportSender();
            sender.submit(body);
            response.put("Pages", sender.getPages());
        } catch (Exception ex) {
            sendScriptError(response, "Operating System", "An unexpected Error has occurred", "Error: " + ex.getMessage());
        }
    }
}
