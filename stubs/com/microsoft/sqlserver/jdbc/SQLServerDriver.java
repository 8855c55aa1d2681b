/*
 * Stand-in for Microsoft's SQL Server JDBC driver (com.microsoft.sqlserver.jdbc.SQLServerDriver):
 * the driver is served (com.microsoft.sqlserver:mssql-jdbc), but no SQL Server for it to reach can
 * be had here. It takes the URL that
 * DatabaseScriptService builds, jdbc:sqlserver://host;instanceName=..;portNumber=..;databaseName=X;
 * user=..;password=.., and hands the connection on to H2 (Maven Central) in its MSSQLServer mode:
 * (with the identifier settings H2 gives for it) an in-memory database named X that lives as long
 * as the JVM. Host, instance and port are not used.
 * The user and password come from the URL, else from the given properties; the first connection
 * to a database sets them, later ones must match.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

    static final String PREFIX = "jdbc:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties h2 = new Properties();
        if (info != null) {
            h2.putAll(info);
        }
        String database = "";
        for (String part : url.substring(PREFIX.length()).split(";")) {
            int equals = part.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = part.substring(0, equals).trim();
            String value = part.substring(equals + 1);
            if ("databaseName".equalsIgnoreCase(key)) {
                database = value.trim();
            } else if ("user".equalsIgnoreCase(key) || "password".equalsIgnoreCase(key)) {
                h2.setProperty(key.toLowerCase(), value);
            }
        }
        try {
            Driver driver = (Driver) Class.forName("org.h2.Driver").getDeclaredConstructor().newInstance();
            return driver.connect("jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1", h2);
        } catch (ReflectiveOperationException e) {
            throw new SQLException("H2 is not on the class path", e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * This stub returns an empty array, where the real driver describes its connection properties.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * This stub always gives false, where the real driver reports true.
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * This stub throws, where the real driver returns its parent logger.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
