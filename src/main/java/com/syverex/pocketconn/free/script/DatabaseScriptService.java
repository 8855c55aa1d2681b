/*
 * Reads SQL report scripts and runs them against a database, turning each result set into report
 * pages that are put in the JSON response under "Pages". dispatchService receives every request
 * and routes it by its "PConnService" value to the script list, edit, save, help and info pages,
 * and otherwise to runRequestedScript. parseScript turns a script's text into a ReportSettings:
 * lines starting with "--]" are directives, and all other lines form the SQL body or the menu
 * entries. runScript opens a connection, substitutes date tokens and "@n" parameters, binds the
 * values to "?" marks, then pages through the rows or pivots them, and answers every failure with
 * a "Script Error" page. The LogStamp in "stamper" is static, so every instance shares it and its
 * tag.
 */
package com.syverex.pocketconn.free.script;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.ColumnInfo;
import com.syverex.pocketconn.common.DataSetWrapper;
import com.syverex.pocketconn.common.LogStamp;
import com.syverex.pocketconn.common.ReportBuilder;
import com.syverex.pocketconn.common.ReportSender;
import com.syverex.pocketconn.common.ReportWriter;
import com.syverex.pocketconn.common.ReportSettings;

import org.json.JSONObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the database connector's requests: parsing scripts, running them and building the
 * connector's help, info and service-list pages.
 */
public final class DatabaseScriptService extends ScriptPageHandler {

    /**
     * Shared by all instances because it is static; dispatchService sets its tag to the caller's
     * key on each request, so log lines carry the tag of the latest request.
     */
    static LogStamp stamper = new LogStamp();
    /**
     * Shown as the value of the "Database Connector" row that buildConnectionInfo adds to the info
     * page.
     */
    String connectorVersion = new String("v1.2.0");

    /**
     * Routes one request by the "PConnService" string; a name that matches none of the listed
     * services is treated as a script to run and goes to runRequestedScript. The method is
     * synchronized on the dispatching instance, so all requests through that instance run one at a
     * time. The work itself is done on a new instance created for each request, so any instance
     * state starts fresh every time. Any exception, including a missing "PConnService" key, is
     * logged and answered with sendScriptError.
     */
    public final synchronized void dispatchService(JSONObject request, JSONObject response, String name, LinkedList services, String folder, StringPair pair) {

        DatabaseScriptService service = new DatabaseScriptService();
        // This must happen before any logging below, because formatStamp on the shared stamper
        // reflects this tag.
        stamper.setTag(pair.key);

        try {
            // JSONObject.getString throws if the key is absent, which sends control to the catch
            // block below rather than falling through to running a script.
            String requestedService = request.getString("PConnService");

            if (AppConfig.consoleLogging) {

                // Services whose names start with "PConnGet" are logged with two extra leading
                // spaces; all other services are logged flush with the stamp.
                if (requestedService.startsWith("PConnGet")) {

                    System.out.println(stamper.formatStamp() + "  " + name + " Connector: " + requestedService);

                } else {

                    System.out.println(stamper.formatStamp() + name + " Connector: " + requestedService);
                }
            }

            if ("PConnEditList".equals(requestedService)) {

                service.sendScriptList(response, name, services, folder);

            } else if ("PConnEditScript".equals(requestedService)) {

                service.sendEditPage(request, response, name, services);

            } else if ("PConnTestScript".equals(requestedService)) {

                service.loadScript(request, response, name, pair);

            } else if ("PConnSaveScript".equals(requestedService)) {

                service.saveScript(request, response, name, services, folder);

            } else if ("PConnGetServices".equals(requestedService)) {

                service.buildServiceList(response, name, services, folder);

            } else if ("PConnGetHelp".equals(requestedService)) {

                service.sendDirectives(response, name, services, folder);

            } else if ("DatabaseGetDirectives".equals(requestedService)) {

                service.buildDirectivesPage(response, name);

            } else if ("PConnGetInfo".equals(requestedService)) {

                service.buildConnectionInfo(response, folder);

            } else {

                // Fallback branch: the service name is taken to be a script name, and pair is
                // passed on so that runScript can later substitute pair.key for %Username.
                service.runRequestedScript(request, response, name, services, folder, pair);
            }

        } catch (Exception ex) {

            // "Unexpected Error 1" identifies a failure in dispatching, as distinct from the
            // numbered errors logged by the other methods.
            System.out.println(stamper.formatStamp() + "Unexpected Error 1: " + ex.getMessage());
            sendScriptError(response, name, "An unexpected Error has occurred", "SQL Error: " + ex.getMessage());

        }
    }

    /**
     * Fills currentScript from the script text, one line at a time, after resetting it so that no
     * values from a previous parse remain. Each line is appended unchanged to the script's text.
     * Each line is also split on "=", so "--]Name=Sales" gives the directive "--]Name" and the
     * value "Sales". Only the part up to the next "=" is taken as the value: "--]ParamValue=a=b"
     * yields "a". Exceptions are logged as "Unexpected Error 3", and the partly filled script is
     * still returned.
     */
    @Override
    public final synchronized ReportSettings parseScript(Scanner parser, ReportSettings currentScript, String connector) {

        Scanner scan = null;
        String text = new String();
        String line = new String();
        String selected = new String();
        ColumnInfo parameter = new ColumnInfo();
        ColumnInfo detail = new ColumnInfo();

        try {

            // reset comes first so that a reused ReportSettings does not keep its old params,
            // flags or body, which the add and append calls below would otherwise extend.
            currentScript.reset();

            // The connector passed in is the drill connector by default; a later --]DrillConnector
            // line overrides it.
            currentScript.setDrillConnector(connector);

            while (parser.hasNextLine()) {

                line = parser.nextLine();

                line = new String(line);

                // The full text, directives included, is kept on the script separately from the
                // SQL body that is built in "text".
                currentScript.setText(currentScript.getText() + line + "\n");

                // Splitting on "=" means the directive token is everything before the first "="
                // with its case kept; the comparisons below ignore case, so "--]name" works as
                // well.
                scan = new Scanner(line);
                scan.useDelimiter("=");

                // Only lines beginning with "--" are examined as directives. A plain SQL comment
                // such as "-- totals" matches no directive and does not start with "--]", so it is
                // dropped from both the body and the menu without any log.
                if ((line.length() > 1) && ("--".equals(line.substring(0, 2)))) {

                    scan.hasNext();

                    selected = scan.next();

                    // The name is required: without a value, parsing stops here and the partly
                    // filled script is returned, unless the file is the template file named below.
                    if ("--]Name".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setName(scan.next().trim());

                        } else {

                            if (!currentScript.getFileName().equalsIgnoreCase("aaaTemplate.txt")) {

                                System.out.println(stamper.formatStamp() + "--]Name required parsing file: " + currentScript.getFileName());

                                return currentScript;

                            }
                        }

                    } else if ("--]Description".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setDescription(scan.next().trim());
                        }

                    } else if ("--]Publish".equalsIgnoreCase(selected)) {

                        // "yes", "1" and "true" publish the script, and "help" marks it as
                        // published as help; any other value leaves both flags as reset set them.
                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("yes".equals(selected)) {

                                currentScript.setPublished(true);

                            } else if ("1".equals(selected)) {

                                currentScript.setPublished(true);

                            } else if ("true".equals(selected)) {

                                currentScript.setPublished(true);

                            } else if ("help".equals(selected)) {

                                currentScript.setPublishedAsHelp(true);
                            }
                        }

                    } else if ("--]Grid".equalsIgnoreCase(selected)) {

                        // Unlike Rotate, Menu and Pivot, this directive defaults to true: only
                        // "no", "0" and "false" turn the grid off, so a typo such as "nope" still
                        // shows grid lines.
                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("no".equals(selected)) {

                                currentScript.setGrid(false);

                            } else if ("0".equals(selected)) {

                                currentScript.setGrid(false);

                            } else if ("false".equals(selected)) {

                                currentScript.setGrid(false);

                            } else {

                                currentScript.setGrid(true);
                            }
                        }

                    } else if ("--]Rotate".equalsIgnoreCase(selected)) {

                        // Only "yes", "1" or "true" turns rotation on; any other value turns it
                        // off. Menu and Pivot below follow the same rule.
                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("yes".equals(selected)) {

                                currentScript.setRotate(true);

                            } else if ("1".equals(selected)) {

                                currentScript.setRotate(true);

                            } else if ("true".equals(selected)) {

                                currentScript.setRotate(true);

                            } else {

                                currentScript.setRotate(false);
                            }
                        }

                    } else if ("--]Menu".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("yes".equals(selected)) {

                                currentScript.setMenu(true);

                            } else if ("1".equals(selected)) {

                                currentScript.setMenu(true);

                            } else if ("true".equals(selected)) {

                                currentScript.setMenu(true);

                            } else {

                                currentScript.setMenu(false);
                            }
                        }

                    } else if ("--]Pivot".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("yes".equals(selected)) {

                                currentScript.setPivot(true);

                            } else if ("1".equals(selected)) {

                                currentScript.setPivot(true);

                            } else if ("true".equals(selected)) {

                                currentScript.setPivot(true);

                            } else {

                                currentScript.setPivot(false);
                            }
                        }

                    } else if ("--]GraphX".equalsIgnoreCase(selected)) {

                        // The value must parse as an integer but is stored as the original string;
                        // "3" is stored, while "C" is logged as an invalid column reference and
                        // leaves GraphX unchanged.
                        if (scan.hasNext()) {

                            try {

                                selected = scan.next().trim();

                                Integer.parseInt(selected);

                                currentScript.setGraphX(selected);

                            } catch (Exception ex) {

                                System.out.println(stamper.formatStamp() + "  Invalid Column Reference: " + selected + "  Ex: 1 parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]GraphY".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            try {

                                selected = scan.next().trim();

                                Integer.parseInt(selected);

                                currentScript.setGraphY(selected);

                            } catch (Exception ex) {

                                System.out.println(stamper.formatStamp() + "  Invalid Column Reference: " + selected + "  Ex: 1 parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]GraphType".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("bar".equals(selected)) {

                                currentScript.setGraphType(selected);

                            } else if ("hbar".equals(selected)) {

                                currentScript.setGraphType(selected);

                            } else if ("pie".equals(selected)) {

                                currentScript.setGraphType(selected);

                            } else if ("line".equals(selected)) {

                                currentScript.setGraphType(selected);

                            } else {

                                currentScript.setGraphType("bar");

                                System.out.println(stamper.formatStamp() + "  Invalid Graph Type: " + selected + "  - use Bar, HBar, Pie, or Line parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]GraphCalc".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("sum".equals(selected)) {

                                currentScript.setGraphCalc(selected);

                            } else if ("average".equals(selected)) {

                                currentScript.setGraphCalc("avg");

                            } else if ("count".equals(selected)) {

                                currentScript.setGraphCalc(selected);

                            } else {

                                currentScript.setGraphCalc("sum");

                                System.out.println(stamper.formatStamp() + "  Invalid Graph Calc: " + selected + "  - use Sum, Count, or Average parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]KPIColumn".equalsIgnoreCase(selected)) {

                        // Stored as an int; a value that does not parse is logged and leaves the
                        // column as it was, which the KPI check after the loop treats as unset
                        // when it is 0.
                        if (scan.hasNext()) {

                            try {

                                selected = scan.next().trim();

                                currentScript.setKpiColumn(Integer.parseInt(selected));

                            } catch (Exception ex) {

                                System.out.println(stamper.formatStamp() + "  Invalid Column Reference: " + selected + "  Ex: 1 parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]KPIRedLimit".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().trim();

                            currentScript.setKpiRed(selected);
                        }

                    } else if ("--]KPIGreenLimit".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().trim();

                            currentScript.setKpiGreen(selected);
                        }

                    } else if ("--]KPISet".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            selected = scan.next().toLowerCase().trim();

                            if ("circle".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("check".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("square".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("arrow".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("flame".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("smile".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else if ("thumb".equals(selected)) {

                                currentScript.setKpiSet(selected);

                            } else {

                                currentScript.setKpiSet("circle");

                                System.out.println(stamper.formatStamp() + "  Invalid KPI Set: " + selected + "  - use Circle, Square, Check, Smile, Flame, Thumb, or Arrow parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]Style".equalsIgnoreCase(selected)) {

                        // Expects three integers separated by ":", such as "1:6:7" for header 1,
                        // odd rows 6 and even rows 7. Each setter runs before the next number is
                        // read, so "1:6" still sets the header and odd styles before the missing
                        // third number throws and is logged.
                        if (scan.hasNext()) {

                            selected = scan.next().trim();

                            Scanner block = new Scanner(selected);
                            block.useDelimiter(":");

                            try {

                                currentScript.setHeaderStyle(block.nextInt());
                                currentScript.setOddRowStyle(block.nextInt());
                                currentScript.setEvenRowStyle(block.nextInt());

                            } catch (Exception ex) {

                                System.out.println(stamper.formatStamp() + "  Invalid Style: " + selected + "  Ex: 1:6:7 parsing file: " + currentScript.getFileName());
                            }
                        }

                    } else if ("--]DSN".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setDsn(scan.next().trim());
                        }

                    } else if ("--]Param".equalsIgnoreCase(selected)) {

                        // Param works with ParamValue: the parameter being built is committed only
                        // when the next --]Param appears or after the loop ends. Any --]ParamValue
                        // line in between sets the default of the most recent parameter.
                        if (scan.hasNext()) {

                            if (!"".equals(parameter.getName())) {

                                currentScript.addParam(parameter);
                            }

                            // Parameters keep the order of their --]Param lines; runScript relies
                            // on this order, because the Nth parameter answers "@N" in the SQL
                            // body.
                            parameter = new ColumnInfo();
                            parameter.setName(scan.next().trim());

                            // a trailing "?" marks the parameter as required
                            if (parameter.getName().endsWith("?")) {

                                parameter.setName(parameter.getName().substring(0, parameter.getName().length() - 1));
                                parameter.setPrompt(true);
                                currentScript.setRequired(parameter.getPrompt());
                            }
                        }

                    } else if ("--]ParamValue".equalsIgnoreCase(selected)) {

                        // The value is not trimmed, so spaces after "=" become part of the default
                        // value.
                        if (scan.hasNext()) {

                            parameter.setDefaultValue(scan.next());
                        }

                    } else if ("--]DrillService".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setDrillService(scan.next().trim());
                        }

                    } else if ("--]DrillConnector".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setDrillConnector(scan.next().trim());
                        }

                    } else if ("--]DrillSubtitleColumn".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            currentScript.setDrillSubtitleColumn(scan.next().trim());
                        }

                    } else if ("--]DrillParam".equalsIgnoreCase(selected)) {

                        // Drill parameters are collected like --]Param: each one is committed when
                        // the next --]DrillParam arrives or at the end, and a trailing "?" also
                        // marks the whole script as required.
                        if (scan.hasNext()) {

                            if (!"".equals(detail.getName())) {

                                currentScript.addDrillParam(detail);
                            }

                            detail = new ColumnInfo();
                            detail.setName(scan.next().trim());

                            if (detail.getName().endsWith("?")) {

                                detail.setName(detail.getName().substring(0, detail.getName().length() - 1));
                                detail.setPrompt(true);
                                currentScript.setRequired(detail.getPrompt());
                            }
                        }

                    } else if ("--]DrillValue".equalsIgnoreCase(selected)) {

                        if (scan.hasNext()) {

                            detail.setDrillValue(scan.next());
                        }

                    } else if (selected.startsWith("--]")) {

                        // Unknown directives are only logged; parsing continues, so the remaining
                        // directives still take effect.
                        System.out.println(stamper.formatStamp() + "Invalid Directive: \"" + selected + "\" in " + currentScript.getFileName());
                    }

                } else if (currentScript.getMenu()) {

                    // Menu mode is tested line by line, so --]Menu must come before the lines it
                    // should capture; lines read before it go into the SQL body.
                    currentScript.addMenuEntry(line);
                    text += line + "\n";

                } else {

                    // SQL lines are joined with a space instead of a newline, so the body that
                    // runScript runs is a single line.
                    text += line + " ";
                }
            }

            // Commits the last --]Param and --]DrillParam, which the loop only commits when a
            // following directive of the same kind appears.
            if (!"".equals(parameter.getName())) {

                currentScript.addParam(parameter);
            }

            if (!"".equals(detail.getName())) {

                currentScript.addDrillParam(detail);
            }

            currentScript.setBody(text);

            // KPI display needs all four settings. If any is missing, for example KPIColumn=3 and
            // KPISet=arrow with no red limit, all four are cleared so that runScript shows no
            // partial KPI. The single "|" evaluates every test, which is harmless here since none
            // has side effects.
            if ((currentScript.getKpiColumn() == 0)
                    | (currentScript.getKpiGreen().equals(""))
                    | (currentScript.getKpiRed().equals(""))
                    | (currentScript.getKpiSet().equals(""))) {

                currentScript.setKpiColumn(0);
                currentScript.setKpiGreen("");
                currentScript.setKpiRed("");
                currentScript.setKpiSet("");
            }

        } catch (Exception ex) {

            System.out.println(stamper.formatStamp() + "Unexpected Error 3: " + ex.getMessage());
        }

        // Returned on both success and caught exceptions, so callers always get back the same
        // object they passed in.
        return currentScript;
    }

    /**
     * Runs a parsed script and puts the resulting pages in response. The steps are: choose a JDBC
     * driver and URL, connect, substitute tokens and parameters, execute, then build the header
     * row and data rows with paging or a pivot. Every failure writes its own error page and
     * returns, so response always ends up with "Pages". The steps must run in this order, because
     * each try block uses the connection, statement or SQL produced by the one before.
     */
    @Override
    public final void runScript(JSONObject request, JSONObject response, ReportSettings currentScript, StringPair pair) {

        Connection connect = null;
        Statement query = null;
        ResultSet results = null;
        ResultSetMetaData rsMetaData = null;
        ReportBuilder body = new ReportBuilder();
        ReportWriter reportLine = new ReportWriter();
        ReportSender sender = new ReportSender();
        String sSQLString = new String();
        // Holds the strings bound to the "?" marks, in the order those marks appear in the final
        // SQL.
        LinkedList bound = new LinkedList();
        int iRowCounter = 0;
        // Receives the paging context from the request and is then replaced by a new wrapper that
        // holds the context sent back with this page: slot 0 is the next offset and slot 1 the
        // previous offset.
        DataSetWrapper context = null;
        int iOffsetCtr = 0;
        int iFirstRow = 0;
        int iLastRow = 0;
        Properties connectionProps = null;
        String sConnectionString = new String();
        String sDriver = new String();
        // Used first as the flag for whether a graph is set up, then reset to true to mean that
        // the paging offset has not yet been applied to the cursor.
        Boolean isReset = true;

        try {
            //make selection according to data client
            context = new DataSetWrapper();

            // A script with no --]DSN uses the agent's configured database; a script that names a
            // DSN always connects through ODBC to that DSN.
            if ((currentScript.getDsn().equals(""))) {

                if (AppConfig.databaseType.equals("sql server")) {

                    sDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                    Class.forName(sDriver);
                    sConnectionString = "jdbc:sqlserver://" + AppConfig.databaseServer;
                    // insert Server Instance
                    sConnectionString = sConnectionString + ";instanceName=" + AppConfig.databaseInstance;
                    //insert Port Number
                    sConnectionString = sConnectionString + ";portNumber=" + AppConfig.databasePort;
                    //insert Initial Catalog
                    sConnectionString = sConnectionString + ";databaseName=" + AppConfig.databaseName;
                    //select connection type
                    if (AppConfig.databaseUser.equals("")) {

                        // An empty configured user selects Windows integrated security; the user
                        // and password are still passed to getConnection later.
                        sConnectionString = sConnectionString + ";integratedSecurity=true";

                    } else {

                        sConnectionString = sConnectionString + ";user=" + AppConfig.databaseUser;
                        sConnectionString = sConnectionString + ";password=" + AppConfig.databasePassword;
                    }

                } else if (AppConfig.databaseType.equals("oracle")) {

                    // The Oracle thin URL takes the form "jdbc:oracle:thin:@server:port:instance",
                    // using the configured instance as the last part.
                    Class.forName("oracle.jdbc.driver.OracleDriver");
                    sConnectionString = "jdbc:oracle:thin:@" + AppConfig.databaseServer + ":" + AppConfig.databasePort + ":" + AppConfig.databaseInstance;

                } else if (AppConfig.databaseType.equals("odbc")) {

                    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                    sConnectionString = "jdbc:odbc:" + AppConfig.odbcDsn;

                } else {

                    // Any other configured type gets a four-row error page naming that type, and
                    // the method returns without trying to connect.
                    body.setTitle("Script Error");
                    body.setSubtitle("");
                    body.setConnector("Database");

                    reportLine.addValues(new String[]{"Error"});
                    reportLine.writeStyle(AppConfig.header1Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"Failed to Connect to Database"});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"SQL Error: unknown Database Type: " + AppConfig.databaseType});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"Contact your Pocket Conn Administrator concerning Agent Configuration"});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    sender = new ReportSender();
                    sender.submit(body);
                    response.put("Pages", sender.getPages());

                    if (AppConfig.consoleLogging) {

                        System.out.println(stamper.formatStamp() + "Error:  Invalid Database Type: " + AppConfig.databaseType);
                    }

                    return;
                }

            } else {

                // A DSN in the script is honoured only when ODBC is enabled in the configuration;
                // otherwise the method answers with an error page and does not connect.
                if (AppConfig.odbcEnabled) {

                    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                    sConnectionString = "jdbc:odbc:" + currentScript.getDsn();

                } else {

                    body.setTitle("Script Error");
                    body.setSubtitle("");
                    body.setConnector("Database");

                    reportLine.addValues(new String[]{"Error"});
                    reportLine.writeStyle(AppConfig.header1Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"Failed to Connect to Database"});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"SQL Error: ODBC is not enabled attempting to connect to DSN " + currentScript.getDsn()});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{"Contact your Pocket Conn Administrator concerning Agent Configuration"});
                    reportLine.writeStyle(AppConfig.text2Style);
                    reportLine.writeGrid(false);
                    body.addRow(reportLine, 0);

                    sender = new ReportSender();
                    sender.submit(body);
                    response.put("Pages", sender.getPages());

                    if (AppConfig.consoleLogging) {

                        System.out.println(stamper.formatStamp() + "Error: ODBC is not enabled attempting to connect to DSN " + currentScript.getDsn());
                    }

                    return;

                }
            }
        } catch (Exception ex) {

            // A failure here is most likely a driver class that cannot be loaded by Class.forName.
            sendUnexpectedError(response, body, reportLine, ex);
            return;
        }

        try {

            //make connection according to client
            if (AppConfig.databaseType.equals("oracle") & AppConfig.databaseUser.equals("")) {

                // Oracle with no configured user connects with a Properties object that sets only
                // the session's OS user property, so no user name or password is passed.
                connectionProps = new Properties();
                connectionProps.setProperty("v$session.osuser", "reportagent");
                connect = DriverManager.getConnection(sConnectionString, connectionProps);

            } else {

                connect = DriverManager.getConnection(sConnectionString, AppConfig.databaseUser, AppConfig.databasePassword);
            }

        } catch (Exception ex) {

            // A failed connection gets its own error page with the driver's message, followed by
            // an advice line to contact the administrator.
            try {

                body.setTitle("Script Error");
                body.setSubtitle("");
                body.setConnector("Database");

                reportLine.addValues(new String[]{"Error"});
                reportLine.writeStyle(AppConfig.header1Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"Failed to Connect to Database"});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"SQL Error: " + ex.getMessage()});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"Contact your Pocket Conn Administrator concerning Agent Configuration"});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                sender = new ReportSender();
                sender.submit(body);
                response.put("Pages", sender.getPages());

                if (AppConfig.consoleLogging) {

                    System.out.println(stamper.formatStamp() + "SQL Error:  " + ex.getMessage());
                }

                return;

            } catch (Exception ex1) {

                sendUnexpectedError(response, body, reportLine, ex1);
                return;
            }
        }

        // This plain Statement only exists so the error paths up to the query can close it; it is
        // closed and replaced by the PreparedStatement once the final SQL is ready.
        try {
            // create a query instantiate a Statement class to execute the SQL statement
            query = connect.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

        } catch (Exception ex) {

            try {

                body.setTitle("Script Error");
                body.setSubtitle("");
                body.setConnector("Database");

                reportLine.addValues(new String[]{"Error"});
                reportLine.writeStyle(AppConfig.header1Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"Failed to execute Statement"});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"SQL Error: " + ex.getMessage()});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"Check your SQL Statement syntax and try again"});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                sender = new ReportSender();
                sender.submit(body);
                response.put("Pages", sender.getPages());

                if (AppConfig.consoleLogging) {
                    System.out.println(stamper.formatStamp() + "SQL Error:  " + ex.getMessage());
                }

                // The connection is open at this point, so it is closed before returning.
                connect.close();
                return;

            } catch (Exception ex1) {

                sendUnexpectedError(response, body, reportLine, ex1);
                return;
            }
        }

        try {
            // Substitute placeholders and parameter values in the SQL text

            sSQLString = currentScript.getBody();

            // One Date is used for all four tokens so that they describe the same moment.
            Date date = new Date();

            // Replaces every occurrence of the token with pair.key, the same key that
            // dispatchService set as the log tag.
            sSQLString = sSQLString.replace("%Username", pair.key);
            // %Today becomes eight digits, year then month then day; %ThisYear, %ThisMonth and
            // %ThisDay become four, two and two digits.
            sSQLString = sSQLString.replace("%Today", new SimpleDateFormat("yyyyMMdd").format(date));
            sSQLString = sSQLString.replace("%ThisYear", new SimpleDateFormat("yyyy").format(date));
            sSQLString = sSQLString.replace("%ThisMonth", new SimpleDateFormat("MM").format(date));
            sSQLString = sSQLString.replace("%ThisDay", new SimpleDateFormat("dd").format(date));

            // values[i] holds the value for "@" + (i + 1).
            String[] values = new String[currentScript.getParamCount()];
            // "(?!)" can never match. With no parameters, the pattern below therefore recognises
            // no "@n", and quoted text is never treated as holding one.
            String numbers = "(?!)";

            // The loop runs from the last parameter down, so that for twelve parameters "numbers"
            // reads "(?!)|12|11|...|1". The regex alternation then prefers "@12" over matching
            // "@1" and leaving a stray "2".
            for (int i = currentScript.getParamCount() - 1; i >= 0; i--) {

                ColumnInfo parameter = currentScript.getParam(i);

                // A missing request key gives "", so the semicolon check below passes and the
                // parameter's default value is used.
                String sValue = request.has(parameter.getName()) ? request.getString(parameter.getName()) : "";

                // A value from the request that contains ";" stops the run. The reply is a two-row
                // page showing the parameter name and the rejected value, and the statement and
                // connection are closed. Default values are not checked.
                if (sValue.contains(";")) {

                    reportLine.addValues(new String[]{"Error", "Invalid Parameter Value"});
                    reportLine.writeStyle(AppConfig.header2Style);
                    body.addRow(reportLine, 0);

                    reportLine = new ReportWriter();
                    reportLine.addValues(new String[]{parameter.getName(), sValue});
                    reportLine.writeStyle(AppConfig.text1Style);
                    body.addRow(reportLine, 0);

                    sender = new ReportSender();
                    sender.submit(body);
                    response.put("Pages", sender.getPages());

                    if (AppConfig.consoleLogging) {
                        System.out.println(stamper.formatStamp() + "  Invalid Parameter Value: " + parameter.getName() + "=" + sValue);
                    }

                    query.close();
                    connect.close();
                    return;
                }

                // A key that is present wins even when its value is empty, so an empty request
                // value replaces the default.
                if (request.has(parameter.getName())) {

                    values[i] = sValue;

                } else {

                    values[i] = parameter.getDefaultValue();
                }

                // For three parameters, "numbers" ends as "(?!)|3|2|1".
                numbers += "|" + (i + 1);
            }

            // each @n, and each quoted text (N'..' too) holding one, becomes a ? bound to the text with the values
            Matcher found = Pattern.compile("(?:\\b[Nn])?'((?:[^']|'')*)'|@(" + numbers + ")").matcher(sSQLString);
            // The SQL is rebuilt here as each matched "@n" or quoted text containing "@n" is
            // replaced by "?". appendReplacement also copies the text between matches, including
            // quoted text that is left as it was.
            StringBuffer marked = new StringBuffer();

            while (found.find()) {

                // For a bare "@n", the text is the match itself, such as "@2". For quoted text,
                // the text is its content with doubled quotes unescaped: N'O''Brien @1' gives
                // "O'Brien @1".
                String text = found.group(2) != null ? found.group() : found.group(1).replace("''", "'");

                // Quoted text is replaced only if it contains an "@n" for a declared parameter.
                // Other quoted text, such as 'abc', is left in the SQL as written.
                if (found.group(2) != null | text.matches("(?s).*@(" + numbers + ").*")) {

                    // Replacing from the highest number down keeps "@12" whole, so it is never
                    // turned into the first value followed by "2".
                    for (int i = values.length - 1; i >= 0; i--) {

                        text = text.replace("@" + (i + 1), values[i]);
                    }

                    // Example: "WHERE name LIKE N'%@1%' AND id = @2" with values "ab" and "7"
                    // becomes "WHERE name LIKE ? AND id = ?" and binds "%ab%" and "7". The N
                    // prefix and the quotes are consumed with the match.
                    bound.add(text);
                    found.appendReplacement(marked, "?");
                }
            }

            // Copies whatever follows the last replaced match, so the rebuilt SQL keeps the rest
            // of the statement.
            found.appendTail(marked);
            sSQLString = marked.toString();

            if (AppConfig.consoleLogging) {

                System.out.println(stamper.formatStamp() + "  Execute SQL: " + sSQLString);
            }

        } catch (Exception ex) {

            sendUnexpectedError(response, body, reportLine, ex);
            return;
        }

        try {
            // run the query, with the values bound to its ? marks
            PreparedStatement prepared = connect.prepareStatement(sSQLString, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The plain Statement is closed once the PreparedStatement exists, and "query" now
            // refers to the prepared one, so every later close call closes that.
            query.close();
            query = prepared;

            // Bind positions are counted from 1, and the order of "bound" matches the order of the
            // "?" marks because both were produced in the same pass over the SQL.
            for (int i = 0; i < bound.size(); i++) {

                prepared.setString(i + 1, (String) bound.get(i));
            }

            results = prepared.executeQuery();

        } catch (Exception ex) {

            try {

                // A query that fails shows the driver message and the final SQL, with its "?"
                // marks, but not the bound values.
                body.setTitle("Script Error");
                body.setSubtitle("");
                body.setConnector("Database");

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"Error"});
                reportLine.writeStyle(AppConfig.header1Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"SQL Error: " + ex.getMessage()});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                reportLine = new ReportWriter();
                reportLine.addValues(new String[]{"SQL Statement: " + sSQLString});
                reportLine.writeStyle(AppConfig.text2Style);
                reportLine.writeGrid(false);
                body.addRow(reportLine, 0);

                sender = new ReportSender();
                sender.submit(body);
                response.put("Pages", sender.getPages());

                if (AppConfig.consoleLogging) {
                    System.out.println(stamper.formatStamp() + "  Returned " + body.getRowCount() + " Rows");
                }

                query.close();
                connect.close();
                return;

            } catch (Exception ex1) {

                sendUnexpectedError(response, body, reportLine, ex1);
                return;
            }
        }

        try {
            // Get result set meta data
            rsMetaData = results.getMetaData();

            // The script's --]Name becomes the page title.
            body.setTitle(currentScript.getName());

            if (!currentScript.getDrillSubtitleColumn().equals("")) {

                body.setSubtitleColumn(currentScript.getDrillSubtitleColumn());
            }

            // A drill service makes rows tappable. Its connector, service and drill parameters go
            // onto the page, and a subtitle passed in the request replaces the default "Tap to
            // Drill".
            if (!"".equals(currentScript.getDrillService())) {

                body.setConnector(currentScript.getDrillConnector());
                body.setService(currentScript.getDrillService());

                if (request.has("PConnSubtitle")) {

                    body.setSubtitle(request.getString("PConnSubtitle"));

                } else {

                    body.setSubtitle("Tap to Drill");
                }

                // Each drill parameter is added with its drill value. The "DrillValue" help row
                // says a number names a column and quoted text is a constant.
                for (int i = 0; i < currentScript.getDrillParamCount(); i++) {

                    ColumnInfo detail = currentScript.getDrillParam(i);

                    body.addParameter(detail.getName(), detail.getDrillValue());
                    body.setPrompt(detail.getPrompt());
                }

            } else {

                if (request.has("PConnSubtitle")) {

                    body.setSubtitle(request.getString("PConnSubtitle"));

                } else {

                    body.setSubtitle("Tap [Back] to close");
                }
            }

            body.setRotate(currentScript.getRotate());

            // The KPI settings are passed on only when a KPI set is present; parseScript clears
            // all four together, so the other three are set as well.
            if (!"".equals(currentScript.getKpiSet())) {

                body.setKpiSet(currentScript.getKpiSet());
                body.setKpiColumn(currentScript.getKpiColumn());
                body.setKpiRed(currentScript.getKpiRed());
                body.setKpiGreen(currentScript.getKpiGreen());
            }

            // a graph is only set up when both axis columns are given
            if ("".equals(currentScript.getGraphX())) {
                isReset = false;
            } else if ("".equals(currentScript.getGraphY())) {
                isReset = false;
            } else {
                isReset = true;
            }

            // A graph needs both axis columns. Type and calc are passed only when set, and when
            // unset the page's own defaults apply.
            if (isReset) {

                if (!"".equals(currentScript.getGraphType())) {

                    body.setGraphType(currentScript.getGraphType());
                }

                if (!"".equals(currentScript.getGraphCalc())) {

                    body.setGraphCalc(currentScript.getGraphCalc());
                }

                body.setGraphX(currentScript.getGraphX());
                body.setGraphY(currentScript.getGraphY());
            }

            // Get column count
            int iColumnCount = rsMetaData.getColumnCount();

            // The header row holds one cell per column, using the column labels, which carry any
            // SQL aliases.
            for (int i = 1; i <= iColumnCount; i++) {

                reportLine.addValues(new String[]{rsMetaData.getColumnLabel(i)});
            }

            // Header style and grid setting come from the script's --]Style and --]Grid
            // directives.
            reportLine.writeStyle(currentScript.getHeaderStyle());
            reportLine.writeGrid(currentScript.getGrid());

            if (!"".equals(currentScript.getKpiSet())) {

                reportLine.writeKpi("4");
            }

            // The header row is added before any data row, so it is the first row of the page and
            // comes before the paging logic below.
            body.addRow(reportLine, 0);

            //Get paging offset from the context
            isReset = true;

            // PConnNext takes the new offset from context slot 0, and PConnPrevious takes it from
            // slot 1. Both need PConnContext, and when both are sent the previous offset wins
            // because it is read second.
            if ((request.has("PConnNext")) & (request.has("PConnContext"))) {

                context.setValues(request.getJSONArray("PConnContext"));

                iOffsetCtr = Integer.parseInt(context.getValue(0));

            } else {

                iOffsetCtr = 0;

            }

            if ((request.has("PConnPrevious")) & (request.has("PConnContext"))) {

                context.setValues(request.getJSONArray("PConnContext"));

                iOffsetCtr = Integer.parseInt(context.getValue(1));

            }

            // Read all the records in the result set
            context = new DataSetWrapper();

            // Reads rows until the result set ends or the page is full; with a pivot or with
            // paging off, every row is read.
            while (results.next()) {

                // The counter also includes the row that fills the page and causes the break,
                // which the first and last row arithmetic after the loop takes into account.
                iRowCounter++;

                // Paging is skipped for pivots, because the pivot table needs every row.
                if (!currentScript.getPivot() & AppConfig.pagingEnabled) {

                    if (isReset) {

                        // On the first row, the cursor moves forward by the offset. With offset
                        // 20, next() is on row 1 and relative(20) moves it to row 21. An offset
                        // past the end returns false and leaves only the header.
                        if (!results.relative(iOffsetCtr)) {

                            break;
                        }

                        isReset = false;
                    }

                    // The page is full when (row - offset) * columns exceeds cellsPerPage. With
                    // 100 cells and 5 columns at offset 0, rows 1 to 20 fit and row 21 breaks; at
                    // offset 20, row 41 breaks, since 41*5 = 205 > 100 + 20*5.
                    if (results.getRow() * iColumnCount > AppConfig.cellsPerPage + iOffsetCtr * iColumnCount) {

                        body.setNext(true);

                        // Stores the row before the overflowing one in slot 0, which a later
                        // PConnNext request reads back as its offset: 20 after reading row 21.
                        context.addValue(Integer.toString(results.getRow() - 1));

                        body.setContext(context);

                        break;
                    }
                }

                reportLine = new ReportWriter();

                for (int i = 1; i <= iColumnCount; i++) {

                    // SQL NULL is shown as an empty cell.
                    if (results.getString(i) == null) {

                        reportLine.addValues(new String[]{""});

                    } else {

                        reportLine.addValues(new String[]{results.getString(i)});
                    }
                }

                // KPI evaluation runs only for a positive column, so a script whose KPI settings
                // were cleared never calls computeKpi.
                if (currentScript.getKpiColumn() > 0) {

                    reportLine.computeKpi(currentScript, currentScript.getKpiColumn());
                }

                // The row style alternates with the parity of the page's current row count, which
                // the header row is part of.
                if ((body.getRowCount() + 1) % 2 == 0) {

                    reportLine.writeStyle(currentScript.getOddRowStyle());

                } else {

                    reportLine.writeStyle(currentScript.getEvenRowStyle());
                }

                reportLine.writeGrid(currentScript.getGrid());

                body.addRow(reportLine, 0);

            }

            // Pivot pages are built from every row added above, using the script's three styles
            // and grid setting.
            if (currentScript.getPivot()) {

                body.buildPivotTable(currentScript.getHeaderStyle(), currentScript.getOddRowStyle(), currentScript.getEvenRowStyle(), currentScript.getGrid());
            }

            // Example: at offset 20 with 21 rows read, the first row is 21 and the last is 41. The
            // last one is the overflow row that was not shown, which is why the log lines below
            // print iLastRow - 1 when a next context exists.
            iFirstRow = iOffsetCtr + 1;
            iLastRow = (iFirstRow + iRowCounter) - 1;

            if (!currentScript.getPivot() & AppConfig.pagingEnabled) {

                // Subtracting the slot-0 count drops the overflow row. The first page, offset 0
                // with 21 rows read and 5 columns, gives (21 - 1) * 5 = 100, which is not more
                // than 100, so no Previous link is shown.
                if ((iLastRow - context.getValueCount()) * iColumnCount > AppConfig.cellsPerPage) {

                    body.setPrevious(true);

                    // With no next page, slot 0 is filled with "0" so that the previous offset
                    // still sits in slot 1, where a PConnPrevious request reads it.
                    if (context.getValueCount() == 0) {

                        context.addValue("0");
                        context.addValue(Integer.toString((iLastRow - body.getRowCount()) - (AppConfig.cellsPerPage / iColumnCount) + 1));

                        if (AppConfig.consoleLogging) {

                            System.out.println(stamper.formatStamp() + "  Returned Rows1 " + iFirstRow + "-" + iLastRow);
                        }

                    } else {

                        // The previous offset is worked out from the last row read and the page's
                        // row count, and is stored in slot 1 after the next offset.
                        context.addValue(Integer.toString(iLastRow - body.getRowCount() * 2 + 1));

                        if (AppConfig.consoleLogging) {

                            System.out.println(stamper.formatStamp() + "  Returned Rows2 " + iFirstRow + "-" + (iLastRow - 1));
                        }

                    }

                } else {

                    if (context.getValueCount() == 0) {

                        if (AppConfig.consoleLogging) {

                            System.out.println(stamper.formatStamp() + "  Returned Rows3 " + iFirstRow + "-" + iLastRow);
                        }

                    } else {

                        if (AppConfig.consoleLogging) {

                            System.out.println(stamper.formatStamp() + "  Returned Rows4 " + iFirstRow + "-" + (iLastRow - 1));
                        }

                    }

                }

                // The context goes out with the page even when it is empty, which is the case on a
                // single, complete page.
                body.setContext(context);

            } else {

                if (AppConfig.consoleLogging) {

                    System.out.println(stamper.formatStamp() + "  Returned " + body.getRowCount() + " Rows");
                }

            }

            // The page is sent before the cursor, statement and connection are closed. A failure
            // while closing is caught below and adds an error page of its own.
            sender = new ReportSender();
            sender.submit(body);
            response.put("Pages", sender.getPages());

            //close connections
            results.close();
            query.close();
            connect.close();

        } catch (Exception ex) {

            // If the failure came before the result set existed, the close calls below throw and
            // the empty catch swallows the exception, so the statement and connection can be left
            // open.
            sendUnexpectedError(response, body, reportLine, ex);

            try {

                results.close();
                query.close();
                connect.close();

            } catch (Exception ex1) {
            }

            return;
        }
    }

    /**
     * Builds a three-row error page on the caller's body and row. Rows already in body stay above
     * it, and the "Error" cell is added to the caller's reportLine together with any values that
     * row already holds. A failure while putting "Pages" into the response is ignored, so the
     * message is still logged.
     */
    private void sendUnexpectedError(JSONObject response, ReportBuilder body, ReportWriter reportLine, Exception ex) {

        body.setTitle("Script Error");
        body.setSubtitle("");
        body.setConnector("Database");

        reportLine.addValues(new String[]{"Error"});
        reportLine.writeStyle(AppConfig.header1Style);
        reportLine.writeGrid(false);
        body.addRow(reportLine, 0);

        reportLine = new ReportWriter();
        reportLine.addValues(new String[]{"An unexpected Error has occurred"});
        reportLine.writeStyle(AppConfig.text2Style);
        reportLine.writeGrid(false);
        body.addRow(reportLine, 0);

        reportLine = new ReportWriter();
        reportLine.addValues(new String[]{"SQL Error: " + ex.getMessage()});
        reportLine.writeStyle(AppConfig.text2Style);
        reportLine.writeGrid(false);
        body.addRow(reportLine, 0);

        ReportSender sender = new ReportSender();
        sender.submit(body);

        // JSONObject.put can throw, and this method is itself called from catch blocks, so it must
        // not throw.
        try {

            response.put("Pages", sender.getPages());

        } catch (Exception ex1) {
        }

        System.out.println(stamper.formatStamp() + "Unexpected Error 2: " + ex.getMessage());
    }

    /**
     * Builds a fixed two-column page that lists every directive parseScript understands, each with
     * a short description. It replaces any "Pages" already in the response, and failures are
     * logged as "Unexpected Error 5".
     */
    synchronized void buildDirectivesPage(JSONObject response, String name) {

        try {

            ReportBuilder resultPageWriter = new ReportBuilder();
            ReportWriter resultRowWriter = new ReportWriter();
            ReportSender resultPage = new ReportSender();

            resultPageWriter.setTitle(name);
            resultPageWriter.setSubtitle("Script Directives");

            resultRowWriter.addValues(new String[]{"Directive", "Description"});
            resultRowWriter.writeStyle(AppConfig.header2Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            // The order of these rows is only the order of the help page; parseScript accepts
            // directives in any order, except that --]Menu must come before its lines.
            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Name=", "Script Name as it will appear in Pocket Conn"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Description=", "Description of Script as it will appear in Pocket Conn"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Publish=", "No/Yes/Help to list Script in Pocket Conn or add to Help"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Menu==", "No/Yes to treat Script as a Menu with each Command as a Service"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Style=", "Result display Styles = Header:Odd Rows:Even Rows (ex: 6:3:3)"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Grid=", "Yes/No to display Grid Lines"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Rotate=", "Yes/No to list Header as Rows/Columns"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Pivot=", "Yes/No to display aggregated data as a PivotTable"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]GraphType=", "Type of Graph: Line/Pie/Bar/HBar"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]GraphX=", "Column number of X Axis"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]GraphY=", "Column number of Y Axis"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]KPIColumn=", "Column number for KPI test"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]KPIRedLimit=", "KPI Red limit value"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]KPIGreenLimit=", "KPI Green limit value"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]KPISet=", "Arrow/Check/Circle/Flame/Smile/Square/Thumb KPI Symbol Set"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DSN=", "Data Source Name for ODBC Connection"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]Param=", "Name for Parameter for this Script"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]ParamValue=", "Default value for Param"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DrillConnector=", "Connector for Service if Row is clicked in Pocket Conn"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DrillService=", "Service to Invoke if Row is clicked in Pocket Conn"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DrillParam=", "Name of Parameter to pass if Row is Clicked"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DrillValue=", "Value of Parameter (Number = Column Number, 'xxx' = Constant)"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"--]DrillSubtitleColumn=", "Column Number for Subtitle on Drill results"});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            // The whole table is submitted as one page under the connector's name, with "Script
            // Directives" as the subtitle.
            resultPage.submit(resultPageWriter);
            response.put("Pages", resultPage.getPages());

        } catch (Exception ex) {

            System.out.println(stamper.formatStamp() + "Unexpected Error 5: " + ex.getMessage());

        }
    }

    /**
     * Appends connector version, server and instance, database name and script folder to the first
     * page already in the response. It needs response to already hold "Pages" with a first page
     * that has "Rows"; if not, getJSONArray throws and the error is only logged as "Unexpected
     * Error 6".
     */
    private synchronized void buildConnectionInfo(JSONObject response, String scriptPath) {
        try {

            ReportWriter resultRowWriter = new ReportWriter();
            ReportBuilder resultPageWriter = new ReportBuilder();
            ReportSender resultPage = new ReportSender();

            // Reads the existing pages rather than creating new ones, so the rows are added to the
            // info page that the caller already built.
            resultPage.setPages(response.getJSONArray("Pages"));

            resultPageWriter.setDocument(resultPage.getPages().getJSONObject(0));
            resultPageWriter.setRows(resultPageWriter.getDocument().getJSONArray("Rows"));

            // The header row shows the connector field, which is the same for every instance.
            resultRowWriter.addValues(new String[]{"Database Connector", connectorVersion});
            resultRowWriter.writeStyle(AppConfig.header2Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            // Server and instance are joined with a single backslash in the displayed value, such
            // as "server\instance".
            resultRowWriter.addValues(new String[]{"Database Instance ", AppConfig.databaseServer + "\\" + AppConfig.databaseInstance});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"Database", AppConfig.databaseName});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

            resultRowWriter = new ReportWriter();
            resultRowWriter.addValues(new String[]{"Script Folder", scriptPath});
            resultRowWriter.writeStyle(AppConfig.text1Style);
            resultRowWriter.writeGrid(false);
            resultPageWriter.addRow(resultRowWriter, 0);

        } catch (Exception ex) {

            System.out.println(stamper.formatStamp() + "Unexpected Error 6: " + ex.getMessage());
        }
    }

    /**
     * Reloads the scripts, then appends one row for each published script to the first page
     * already in the response. Each row carries the connector name, the script name as its
     * service, and its parameters with their defaults. Like buildConnectionInfo, it needs existing
     * "Pages" with "Rows", and failures are logged as "Unexpected Error 4".
     */
    private synchronized void buildServiceList(JSONObject response, String connectorName, LinkedList serviceList, String folderPath) {
        try {

            // The list is refreshed first, so scripts added or edited on disk appear without
            // restarting; the loop below reads the refreshed list.
            refreshScripts(connectorName, serviceList, folderPath);

            ReportWriter resultPageLine = new ReportWriter();
            ReportBuilder resultPageWriter = new ReportBuilder();
            ReportSender resultPage = new ReportSender();
            ReportSettings service = null;
            Boolean sectionAdded = false;

            resultPage.setPages(response.getJSONArray("Pages"));

            resultPageWriter.setDocument(resultPage.getPages().getJSONObject(0));
            resultPageWriter.setRows(resultPageWriter.getDocument().getJSONArray("Rows"));

            for (int i = 0; i < serviceList.size(); i++) {

                //get service profile and field definitions
                service = (ReportSettings) serviceList.get(i);

                // Unpublished scripts, and scripts published only as help, get no row here.
                if (service.getPublished()) {

                    // The category header is written at most once, just before the first listed
                    // script, so no header appears when nothing is listed.
                    if (!sectionAdded) {

                        resultPageLine.addValues(new String[]{AppConfig.databaseCategory, ""});
                        resultPageLine.writeStyle(AppConfig.header2Style);
                        resultPageLine.writeGrid(false);
                        resultPageWriter.addRow(resultPageLine, 0);
                        sectionAdded = true;
                    }

                    resultPageLine = new ReportWriter();
                    resultPageLine.addValues(new String[]{service.getName(), service.getDescription()});
                    resultPageLine.writeStyle(AppConfig.text1Style);
                    resultPageLine.writeGrid(false);
                    resultPageLine.writeConnector(connectorName);
                    resultPageLine.writeService(service.getName());

                    // Parameters are attached in --]Param order, each with its default value and
                    // its required flag from a trailing "?".
                    for (int j = 0; j < service.getParamCount(); j++) {

                        ColumnInfo fieldRecord = service.getParam(j);

                        resultPageLine.addParameter(fieldRecord.getName(), fieldRecord.getDefaultValue());
                        resultPageLine.writePrompt(fieldRecord.getPrompt());
                    }

                    resultPageWriter.addRow(resultPageLine, 0);
                }
            }

            // When editing is allowed, an "Edit Script" row is added, under a header created here
            // if no script added one.
            if (AppConfig.databaseEditable) {

                if (!sectionAdded) {

                    resultPageLine = new ReportWriter();
                    resultPageLine.addValues(new String[]{AppConfig.databaseCategory, ""});
                    resultPageLine.writeStyle(AppConfig.header2Style);
                    resultPageLine.writeGrid(false);
                    resultPageWriter.addRow(resultPageLine, 0);
                    sectionAdded = true;
                }

                resultPageLine = new ReportWriter();
                resultPageLine.addValues(new String[]{"Edit Script", "Edit/Create a SQL Script"});
                resultPageLine.writeStyle(AppConfig.text1Style);
                resultPageLine.writeGrid(false);
                resultPageLine.writeConnector(connectorName);
                // Tapping this row sends "PConnEditList", which dispatchService routes to
                // sendScriptList.
                resultPageLine.writeService("PConnEditList");
                resultPageWriter.addRow(resultPageLine, 0);

            }

        } catch (Exception ex) {

            System.out.println(stamper.formatStamp() + "Unexpected Error 4: " + ex.getMessage());
        }
    }
}
