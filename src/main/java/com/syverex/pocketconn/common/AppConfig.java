package com.syverex.pocketconn.common;

import java.util.LinkedList;

/**
 * Process-wide settings and state, held as public mutable statics with no locking in this class.
 * ReportSender.submit marks reports as trial when version ends with "Trial", and the default
 * "v1.2.0" does not. columnNames starts with 20 empty strings, so indexes 0 to 19 exist. The three
 * queues are raw LinkedLists, so readers must cast what they take out. The Boolean fields are
 * boxed, so assigning null is allowed, and testing such a field in a condition then throws
 * NullPointerException. timeoutMillis starts at 0, maxRetries at 6, threadCount at 4 and
 * bufferSize at 128. The categories "Database", "File" and "Operating System" are plain strings
 * compared by callers as given.
 */
public final class AppConfig {
    /**
     * Application version.
     */
    public static String version = "v1.2.0";

    /**
     * Connection state.
     */
    public static Boolean connected = false;

    /**
     * Login state.
     */
    public static Boolean loggedIn = false;

    /**
     * Busy indicator.
     */
    public static Boolean busy = false;

    /**
     * Alive indicator.
     */
    public static Boolean running = false;

    /**
     * User name.
     */
    public static String userName = new String();

    /**
     * The user password.
     */
	public static String password = new String();

    /**
     * Server host name.
     */
	public static String serverHost = new String();

    /**
     * Server address.
     */
	public static String serverAddress = new String();

    /**
     * Database name.
     */
	public static String databaseName = new String();

    /**
     * Database user.
     */
	public static String databaseUser = new String();

    /**
     * Last error message.
     */
	public static String lastError = "";

    /**
     * Last text message.
     */
	public static String lastMessage = "";

    /**
     * User session key.
     */
	public static String sessionKey = new String();

    /**
     * Retry counter.
     */
	public static int retryCount = 0;

    /**
     * Message buffer size.
     */
	public static int bufferSize = 128;

    /**
     * Pending request queue.
     */
	public static LinkedList pendingRequests = new LinkedList();

    /**
     * Result queue.
     */
	public static LinkedList resultQueue = new LinkedList();

    /**
     * Event queue.
     */
	public static LinkedList eventQueue = new LinkedList();

    /**
     * True, if data/text is changed.
     */
	public static Boolean dirty = false;

    /**
     * Application ready indicator.
     */
    public static Boolean ready = false;

    /**
     * Common text value.
     */
	public static String currentText = "";

    /**
     * Array for column names.
     */
	public static String[] columnNames = { "", "", "", "", "", "",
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

    /** Template path.
     */
	public static String templatePath = new String();

    /** Verbose output.
     */
	public static Boolean verbose = false;

    /**
     * Strict logging.
     */
	public static Boolean strict = false;

    /**
     * Trace flag.
     */
	public static Boolean trace = false;

    /**
     * Log path.
     */
	public static String logPath = new String();

    /** Enabled state.
     */
	public static Boolean enabled = false;

    /** Use compression for network connection.
     */
	public static Boolean useCompression = true;

    /** Use secured SSL connection.
     */
	public static Boolean useSsl = true;

    /** Path to the SSL certificate.
     */
	public static String certPath = new String();

    /** Connection timeout in milliseconds.
     */
	public static Long timeoutMillis = 0L;

    /** Retry count for pending requests.
     */
	public static int maxRetries = 6;

    /** Number of threads.
     */
	public static int threadCount = 4;

    /**
     * Exception mode.
     */
	public static int mode = 0;

    /**
     * Log level.
     */
	public static int level = 3;

    /**
     * Log file limit.
     */
	public static int limit = 5;

    /**
     * Logger category for database exceptions.
     */
    public static String categoryDatabase = "Database";

    /**
     * Logger category for file exceptions.
     */
    public static String categoryFile = "File";

    /**
     * Logger category for operating system exceptions.
     */
    public static String categoryOs = "Operating System";

    /**
     * Number of rows per report table.
     */
    public static int rowsPerTable = 16;
}
