package com.syverex.pocketconn.common;

import java.util.LinkedList;

/**
 * Process-wide settings and state, held as public mutable statics with no locking in this class.
 * ReportSender.submit marks reports as trial when version ends with "Trial", and the default
 * "v1.2.0" does not. fileExtensions starts with 20 empty strings, so indexes 0 to 19 exist. The
 * three script lists are raw LinkedLists, so readers must cast what they take out. The Boolean
 * fields are boxed, so assigning null is allowed, and testing such a field in a condition then
 * throws NullPointerException. timeoutMillis starts at 0, header1Style at 6, header2Style at 4
 * and cellsPerPage at 128. The categories "Database", "File" and "Operating System" are plain
 * strings compared by callers as given.
 */
public final class AppConfig {
    /**
     * Application version.
     */
    public static String version = "v1.2.0";

    /**
     * True to split long results into Next/Previous pages.
     */
    public static Boolean pagingEnabled = false;

    /**
     * True if the Database connector is on.
     */
    public static Boolean databaseEnabled = false;

    /**
     * True to offer Edit Script for Database scripts.
     */
    public static Boolean databaseEditable = false;

    /**
     * True to allow ODBC connections for scripts with a DSN.
     */
    public static Boolean odbcEnabled = false;

    /**
     * Database type: "sql server", "oracle" or "odbc".
     */
    public static String databaseType = new String();

    /**
     * Database server host name.
     */
	public static String databaseServer = new String();

    /**
     * Database server port.
     */
	public static String databasePort = new String();

    /**
     * Database instance name (Oracle: SID).
     */
	public static String databaseInstance = new String();

    /**
     * Database name.
     */
	public static String databaseName = new String();

    /**
     * ODBC data source name when databaseType is "odbc".
     */
	public static String odbcDsn = new String();

    /**
     * Database login user; empty means integrated security.
     */
	public static String databaseUser = "";

    /**
     * Database login password.
     */
	public static String databasePassword = "";

    /**
     * Folder of the Database scripts.
     */
	public static String databaseScriptFolder = new String();

    /**
     * Agent port, shown after the IP address by Ping and Get Info.
     */
	public static int agentPort = 0;

    /**
     * Most cells (rows times columns) sent in one page.
     */
	public static int cellsPerPage = 128;

    /**
     * Parsed Database scripts.
     */
	public static LinkedList databaseScripts = new LinkedList();

    /**
     * Parsed Operating System scripts.
     */
	public static LinkedList osScripts = new LinkedList();

    /**
     * Parsed File scripts.
     */
	public static LinkedList fileScripts = new LinkedList();

    /**
     * True if the File connector is on.
     */
	public static Boolean fileEnabled = false;

    /**
     * True to offer Edit Script for File scripts.
     */
    public static Boolean fileEditable = false;

    /**
     * Common text value.
     */
	public static String currentText = "";

    /**
     * File extensions the File connector may open.
     */
	public static String[] fileExtensions = { "", "", "", "", "", "",
                                           "", "", "", "", "", "",
                                           "", "", "", "", "", "",
                                           "", "" };

    /**
     * Extra agent options.
     */
	public static String extraOptions = "";

    /**
     * True, if data has been saved.
     */
	public static Boolean saved = false;

    /**
     * True, if activity has been cancelled.
     */
	public static Boolean cancelled = false;

    /**
     * Folder of the File scripts (their data files are in "Files" beside it).
     */
	public static String fileScriptFolder = new String();

    /**
     * True if the Operating System connector is on.
     */
	public static Boolean osEnabled = false;

    /**
     * True to offer Edit Script for Operating System scripts.
     */
	public static Boolean osEditable = false;

    /**
     * Trace flag.
     */
	public static Boolean trace = false;

    /**
     * Folder of the Operating System scripts.
     */
	public static String osScriptFolder = new String();

    /** Enabled state.
     */
	public static Boolean enabled = false;

    /**
     * True to echo requests and results to the console.
     */
	public static Boolean consoleLogging = true;

    /** Use secured SSL connection.
     */
	public static Boolean useSsl = true;

    /** Path to the SSL certificate.
     */
	public static String certPath = new String();

    /** Connection timeout in milliseconds.
     */
	public static Long timeoutMillis = 0L;

    /**
     * Row style for page header rows (the client's Header1Style).
     */
	public static int header1Style = 6;

    /**
     * Row style for section headings (Header2Style).
     */
	public static int header2Style = 4;

    /**
     * Row style for form field labels (Header3Style).
     */
	public static int header3Style = 0;

    /**
     * Row style for normal text rows (Text1Style).
     */
	public static int text1Style = 3;

    /**
     * Row style for error and message rows (Text2Style).
     */
	public static int text2Style = 5;

    /**
     * Section heading of the Database scripts on the services page.
     */
    public static String databaseCategory = "Database";

    /**
     * Section heading of the File scripts on the services page.
     */
    public static String fileCategory = "File";

    /**
     * Section heading of the Operating System scripts on the services page.
     */
    public static String osCategory = "Operating System";

    /**
     * Number of rows per report table.
     */
    public static int rowsPerTable = 16;
}
