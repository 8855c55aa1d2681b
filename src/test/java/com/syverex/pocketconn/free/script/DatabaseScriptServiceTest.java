/*
 * Exercises the Database connector by building JSON requests and passing them straight to
 * MessageHandler, reading the first page of each answer. AppConfig is static and read by the
 * handler, so agent() sets every field before each test and gives each test a database of its own,
 * holding table t with seven rows a to g. Script files go in a temporary "DB Scripts" folder and
 * are named by their Name directive in requests. The helpers reduce pages to strings: rows joins
 * values with "," and rows with "|", col and props take one key per row or per page and print "-"
 * where it is absent, so an assertion checks a whole page at once.
 */
package com.syverex.pocketconn.free.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syverex.pocketconn.common.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Database connector through MessageHandler, on the SQL Server stand-in (H2). */
public class DatabaseScriptServiceTest {

    /**
     * Static so the count survives JUnit's new instance per test, giving names sales1, sales2 and
     * so on.
     */
    static int databases;
    /**
     * Table t's header as rows() prints it, followed by the "|" that separates it from the first
     * data row.
     */
    static final String H = "name,qty|";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File folder;

    // AppConfig as a desktop agent sets it for a "sql server" database
    @Before
    public void agent() throws Exception {
        // TemporaryFolder deletes this folder after each test, so no script outlives its test.
        folder = tmp.newFolder("DB Scripts");
        AppConfig.databaseType = "sql server";
        AppConfig.databaseServer = "localhost";
        AppConfig.databaseInstance = "SQLEXPRESS";
        AppConfig.databasePort = "1433";
        // A new name per test, e.g. sales3 for the third, so CREATE TABLE t never meets a table
        // from an earlier test.
        AppConfig.databaseName = "sales" + (++databases);
        AppConfig.databaseUser = "agent";
        AppConfig.databasePassword = "secret";
        AppConfig.databaseScriptFolder = folder.getPath();
        // Reset to an empty list, so each test starts from no remembered scripts.
        AppConfig.databaseScripts = new LinkedList();
        AppConfig.databaseCategory = "Reports";
        AppConfig.databaseEnabled = true;
        AppConfig.databaseEditable = true;
        AppConfig.pagingEnabled = true;
        AppConfig.odbcEnabled = false;
        AppConfig.fileEnabled = false;
        AppConfig.osEnabled = false;
        AppConfig.cellsPerPage = 6; // 3 rows of 2 columns a page
        // Seven rows at 3 rows a page give pages a-c, d-f and g, which the paging tests follow.
        sql("CREATE TABLE t (name VARCHAR(20), qty INT)",
                "INSERT INTO t VALUES ('a',1),('b',2),('c',3),('d',4),('e',5),('f',6),('g',7)");
    }

    static void sql(String... statements) throws Exception {
        // Loading the driver class registers it, so DriverManager can serve the jdbc:sqlserver
        // URL.
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        // Fixed credentials rather than AppConfig's, so setup still connects after a test sets a
        // wrong password.
        try (Connection db = DriverManager.getConnection("jdbc:sqlserver://localhost;databaseName=" + AppConfig.databaseName, "agent", "secret");
                Statement st = db.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    void script(String file, String... lines) throws Exception {
        // Lines are joined with "\n" and no final newline; a saved script gains one, as the save
        // test shows.
        Files.write(new File(folder, file).toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    /**
     * pairs alternates key and value, e.g. req("Stock", "Least", "2") puts Least = 2; an odd count
     * fails on pairs[i + 1].
     */
    static JSONObject req(String service, String... pairs) throws Exception {
        JSONObject r = new JSONObject();
        r.put("PConnMsgID", "m1");
        r.put("PConnConnector", "Database");
        r.put("PConnService", service);
        for (int i = 0; i < pairs.length; i += 2) {
            // put overwrites, so a repeated key keeps its last value.
            r.put(pairs[i], pairs[i + 1]);
        }
        return r;
    }

    static JSONObject send(JSONObject request) throws Exception {
        // A new handler per call, so whatever links one call to the next lives in AppConfig, the
        // script folder or static state.
        return new MessageHandler().handleMessage(request, new StringPair());
    }

    // a generic service, answered by the agent with the connectors adding to its first page
    static JSONObject generic(String service) throws Exception {
        JSONObject r = req(service);
        // With no connector named, the agent answers and every enabled connector adds its rows to
        // the first page.
        r.remove("PConnConnector");
        return send(r).getJSONArray("Pages").getJSONObject(0);
    }

    // first page of a connector request, after the services were fetched as the app does first
    static JSONObject page(JSONObject request) throws Exception {
        // The answer is discarded; only the effect of having asked for the services is wanted.
        generic("PConnGetServices");
        return send(request).getJSONArray("Pages").getJSONObject(0);
    }

    static JSONObject page(String service, String... pairs) throws Exception {
        return page(req(service, pairs));
    }

    // the request again with the page's Context and one direction flag, as the Next/Previous buttons send it
    static JSONObject turn(JSONObject request, JSONObject from, String flag) throws Exception {
        // Copied by reparsing so the original request stays unchanged and can be turned again.
        JSONObject again = new JSONObject(request.toString());
        // The previous page's Context is sent back so the connector knows where that page stood.
        again.put("PConnContext", from.getJSONArray("Context"));
        // Both flags are cleared so exactly one is sent, e.g. turning back with PConnPrevious from
        // a page reached by PConnNext.
        again.remove("PConnNext");
        again.remove("PConnPrevious");
        again.put(flag, "Yes");
        return send(again).getJSONArray("Pages").getJSONObject(0);
    }

    static String rows(JSONObject page) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray rows = page.getJSONArray("Rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray values = rows.getJSONObject(i).getJSONArray("Values");
            // E.g. a header and rows a,1 and b,2 give "name,qty|a,1|b,2".
            out.append(i > 0 ? "|" : "");
            for (int j = 0; j < values.length(); j++) {
                out.append(j > 0 ? "," : "").append(values.getString(j));
            }
        }
        return out.toString();
    }

    // one attribute of every row
    static String col(JSONObject page, String key) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray rows = page.getJSONArray("Rows");
        for (int i = 0; i < rows.length(); i++) {
            // "-" marks a row without the key, e.g. "-,Database" when the header row has no
            // Connector.
            out.append(i > 0 ? "," : "").append(rows.getJSONObject(i).optString(key, "-"));
        }
        return out.toString();
    }

    static String props(org.json.JSONObject page, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(out.length() > 0 ? "|" : "").append(page.optString(key, "-"));
        }
        return out.toString();
    }

    @Test
    public void servicesListThePublishedScriptsWithTheirParametersAndTheEditRow() throws Exception {
        // Param "Least?" is listed as Least, and Hidden is left out since it is not published.
        script("a.sql", "--]Name=Stock", "--]Description=Items in stock", "--]Publish=Yes",
                "--]Param=Least?", "--]ParamValue=2", "SELECT name FROM t WHERE qty >= @1");
        script("b.sql", "--]Name=Hidden", "--]Publish=No", "SELECT 1");
        JSONObject page = generic("PConnGetServices");
        // Header, then the category row from databaseCategory, the published script, and the edit
        // row, present because databaseEditable is on.
        assertEquals("Service,Description|Reports,|Stock,Items in stock|Edit Script,Edit/Create a SQL Script", rows(page));
        assertEquals("6,4,3,3", col(page, "Style"));
        assertEquals("-,-,Database,Database", col(page, "Connector"));
        assertEquals("-,-,Stock,PConnEditList", col(page, "Service"));
        JSONObject stock = page.getJSONArray("Rows").getJSONObject(2);
        assertEquals("Yes", stock.getString("Prompt"));
        assertEquals("[{\"Name\":\"Least\",\"Value\":\"2\"}]", stock.getJSONArray("Parameters").toString());
    }

    @Test
    public void aScriptReturnsItsRowsWithStylesKpiGraphAndDrill() throws Exception {
        // KPI limits are written quoted; Param Least defaults to 0 but the request sends 2.
        script("kpi.sql", "--]Name=Stock", "--]Publish=Yes", "--]Style=6:2:7", "--]KPIColumn=2",
                "--]KPIRedLimit='2'", "--]KPIGreenLimit='4'", "--]KPISet=Arrow", "--]GraphX=1", "--]GraphY=2",
                "--]GraphType=Pie", "--]DrillConnector=Database", "--]DrillService=Detail", "--]DrillParam=Item",
                "--]DrillValue=1", "--]Param=Least", "--]ParamValue=0",
                "SELECT name, qty FROM t", "WHERE qty >= @1 AND qty <= 4 ORDER BY qty");
        JSONObject page = page("Stock", "Least", "2");
        // qty from 2 up to 4, ordered by qty, gives b, c, d.
        assertEquals(H + "b,2|c,3|d,4", rows(page));
        assertEquals("6,2,7,2", col(page, "Style"));
        assertEquals("Yes,Yes,Yes,Yes", col(page, "Grid"));
        // The data rows, with qty 2, 3 and 4 against limits '2' and '4', get 1, 2 and 3; the
        // header gets 4.
        assertEquals("4,1,2,3", col(page, "KPI"));
        // KPISet Arrow and GraphType Pie come back lower case, GraphCalc defaults to Sum, and Next
        // is absent as the three data rows fill one page exactly.
        assertEquals("Stock|Tap to Drill|Database|Detail|No|arrow|2|'2'|'4'|1|2|pie|Sum|-", props(page, "Title", "Subtitle",
                "Connector", "Service", "Prompt", "KPISet", "KPIColumn", "KPIRed", "KPIGreen", "GraphX", "GraphY",
                "GraphType", "GraphCalc", "Next"));
        assertEquals("[{\"Name\":\"Item\",\"Value\":\"1\"}]", page.getJSONArray("Parameters").toString());
        // a time just after noon lies between bounds of 6 and 18 o'clock
        script("noon.sql", "--]Name=Noon", "--]KPIColumn=1", "--]KPIRedLimit='2020-01-01 06:00:00'",
                "--]KPIGreenLimit='2020-01-01 18:00:00'", "--]KPISet=Arrow", "SELECT '2020-01-01 12:30:00'");
        // Noon is not published yet still runs by its name; its single value column gets 2, the
        // header 4.
        assertEquals("4,2", col(page("Noon"), "KPI"));
    }

    @Test
    public void pagingGoesOnWithNextAndTheContextAndBackWithPrevious() throws Exception {
        script("all.sql", "--]Name=All", "--]Publish=Yes", "SELECT name, qty FROM t ORDER BY qty");
        JSONObject request = req("All");
        JSONObject first = page(request);
        // The first page holds three data rows below the header and offers Next but not Previous.
        assertEquals(H + "a,1|b,2|c,3", rows(first));
        assertEquals("Yes|-", props(first, "Next", "Previous"));
        JSONObject second = turn(request, first, "PConnNext");
        assertEquals(H + "d,4|e,5|f,6", rows(second));
        assertEquals("Yes|Yes", props(second, "Next", "Previous"));
        JSONObject third = turn(request, second, "PConnNext");
        // The last page holds the one remaining row, g, and offers only Previous.
        assertEquals(H + "g,7", rows(third));
        assertEquals("-|Yes", props(third, "Next", "Previous"));
        JSONObject back = turn(request, third, "PConnPrevious");
        assertEquals(H + "d,4|e,5|f,6", rows(back));
        // Turning back from the second page reaches the first again, with Previous gone.
        back = turn(request, back, "PConnPrevious");
        assertEquals(H + "a,1|b,2|c,3", rows(back));
        assertEquals("Yes|-", props(back, "Next", "Previous"));
    }

    @Test
    public void pivotReturnsThePivotTable() throws Exception {
        sql("CREATE TABLE sales (region VARCHAR(10), item VARCHAR(10), qty INT)",
                "INSERT INTO sales VALUES ('East','pears',2),('East','apples',5),('West','pears',7)");
        // Pivot turns each distinct item into a column and each region into a row, taking qty as
        // the cell value.
        script("p.sql", "--]Name=ByRegion", "--]Publish=Yes", "--]Pivot=Yes", "SELECT region, item, qty FROM sales ORDER BY region, item");
        JSONObject page = page("ByRegion");
        // West has no apples row, so its cell shows a single space.
        assertEquals("region,apples,pears|East,5,2|West, ,7", rows(page));
        assertEquals("2|-", props(page, "Pivot", "Next"));
    }

    @Test
    public void aMenuScriptReturnsTheScriptsItLists() throws Exception {
        // Lines after a Menu script's directives name other scripts, which are listed even though
        // they are not published.
        script("m.sql", "--]Name=Menu", "--]Publish=Yes", "--]Menu=Yes", "Stock", "All");
        script("s.sql", "--]Name=Stock", "--]Description=Items in stock", "--]Param=Least", "--]ParamValue=2", "SELECT name FROM t WHERE qty >= @1");
        script("t.sql", "--]Name=All", "--]Description=Every item", "SELECT name FROM t");
        JSONObject page = page("Menu");
        assertEquals("Service,Description|Stock,Items in stock|All,Every item", rows(page));
        assertEquals("Menu|Tap to Select", props(page, "Title", "Subtitle"));
        assertEquals("-,Database,Database", col(page, "Connector"));
        assertEquals("-,Stock,All", col(page, "Service"));
        // Menu rows carry each listed script's parameters with their default values.
        assertEquals("[{\"Name\":\"Least\",\"Value\":\"2\"}]", page.getJSONArray("Rows").getJSONObject(1).getJSONArray("Parameters").toString());
    }

    @Test
    public void errorPagesTellWhatFailed() throws Exception {
        script("s.sql", "--]Name=Missing", "--]Publish=Yes", "SELECT name FROM missing");
        // A DSN directive needs ODBC, which agent() switches off.
        script("d.sql", "--]Name=Odbc", "--]Publish=Yes", "--]DSN=Sales", "SELECT 1");
        script("t.sql", "--]Name=All", "--]Publish=Yes", "SELECT name FROM t");
        String contact = "|Contact your Pocket Conn Administrator concerning Agent Configuration";
        JSONObject page = page("Missing");
        assertEquals("Script Error|Database", props(page, "Title", "Connector"));
        // (?s) lets ".*" cross line breaks in the driver's message; the page ends with the failed
        // statement and a trailing space.
        assertTrue(rows(page), rows(page).matches("(?s)Error\\|SQL Error: Table \"missing\" not found.*\\|SQL Statement: SELECT name FROM missing "));
        assertEquals("Error|Failed to Connect to Database|SQL Error: ODBC is not enabled attempting to connect to DSN Sales" + contact,
                rows(page("Odbc")));
        // The handler connects with AppConfig's password, so this login fails while sql() still
        // uses the right one.
        AppConfig.databasePassword = "wrong";
        page = page("All");
        assertTrue(rows(page), rows(page).matches("(?s)Error\\|Failed to Connect to Database\\|SQL Error: Wrong user name or password.*" + contact));
        // A type the connector does not know is reported before any connection is tried.
        AppConfig.databaseType = "SQLite";
        assertEquals("Error|Failed to Connect to Database|SQL Error: unknown Database Type: SQLite" + contact, rows(page("All")));
    }

    @Test
    public void scriptsAreListedEditedTestedAndSaved() throws Exception {
        // The path is relative, so it resolves from the working directory the tests run in, the
        // module root.
        Files.copy(Paths.get("src/main/assets/DB Scripts/aaaTemplate.txt"), new File(folder, "aaaTemplate.txt").toPath());
        script("s.sql", "--]Name=Stock", "--]Description=Items in stock", "--]Publish=Yes", "SELECT name FROM t WHERE qty > 6");
        JSONObject list = page("PConnEditList");
        assertEquals("Script Name,Description|Stock,Items in stock|New,Create a new Script", rows(list));
        assertEquals("Database|PConnEditScript|[{\"Name\":\"Script Name\",\"Value\":\"1\"}]", props(list, "Connector", "Service", "Parameters"));
        JSONObject edit = page("PConnEditScript", "Script Name", "Stock");
        assertEquals("Edit Stock|Form|Database|PConnTestScript|Test|PConnSaveScript|Save",
                props(edit, "Title", "Type", "Connector", "Service1", "Action1", "Service2", "Action2"));
        // The script text is returned with a final newline, then the file it came from.
        assertEquals("Script|--]Name=Stock\n--]Description=Items in stock\n--]Publish=Yes\nSELECT name FROM t WHERE qty > 6\n|File Name|s.sql", rows(edit));
        String template = new String(Files.readAllBytes(new File(folder, "aaaTemplate.txt").toPath()), "UTF-8");
        assertEquals("Script|" + template + "|File Name|", rows(page("PConnEditScript", "Script Name", "New")));

        String text = "--]Name=Big\n--]Publish=Yes\n--]Param=Over\n--]ParamValue='5'\nSELECT name, qty FROM t WHERE qty > @1";
        // The test runs the text without saving it; its default '5' keeps only qty 6 and 7.
        assertEquals(H + "f,6|g,7", rows(page("PConnTestScript", "Script", text)));
        JSONObject saved = send(req("PConnSaveScript", "Script", text, "File Name", "big.sql"));
        assertEquals("Success|Big successfully added", rows(saved.getJSONArray("Pages").getJSONObject(0)));
        assertEquals("Big successfully added", saved.getString("Status"));
        // The saved file holds the text plus a final newline.
        assertEquals(text + "\n", new String(Files.readAllBytes(new File(folder, "big.sql").toPath()), "UTF-8"));
        // After saving, Big runs by name; Over = 6 leaves only g.
        assertEquals(H + "g,7", rows(page("Big", "Over", "6")));
    }

    @Test
    public void helpShowsTheDirectivesAndInfoTheDatabaseConnector() throws Exception {
        script("h.sql", "--]Name=Howto", "--]Description=How to", "--]Publish=Help", "SELECT 1");
        JSONObject help = generic("PConnGetHelp");
        // The Database part of the help ends with the directives row and the Help-published
        // script.
        assertTrue(rows(help), rows(help).endsWith("|Database,|Show Directives,Return available Script Directives|Howto,How to"));
        assertTrue(col(help, "Service").endsWith(",-,DatabaseGetDirectives,Howto"));
        JSONObject directives = page("DatabaseGetDirectives");
        assertEquals("Database|Script Directives", props(directives, "Title", "Subtitle"));
        assertTrue(rows(directives).startsWith("Directive,Description|--]Name=,Script Name as it will appear in Pocket Conn|"));
        assertTrue(rows(directives).contains("|--]DSN=,Data Source Name for ODBC Connection|"));
        JSONObject info = generic("PConnGetInfo");
        // The instance is shown as server\instance, after a label that ends in a space.
        assertTrue(rows(info), rows(info).endsWith("|Database Connector,v1.2.0|Database Instance ,localhost\\SQLEXPRESS|Database,"
                + AppConfig.databaseName + "|Script Folder," + folder.getPath()));
    }

    // rules the running rests on

    @Test
    public void parameterValuesAreQuotedRefusedWithASemicolonAndDefaultedWhenAbsent() throws Exception {
        // A name holding a quote, to check that a quoted value still matches exactly.
        sql("INSERT INTO t VALUES ('o''k', 8)");
        script("w.sql", "--]Name=Which", "--]Publish=Yes", "--]Param=Who", "--]ParamValue=c", "--]Param=Or", "--]ParamValue=a",
                "SELECT name, qty FROM t WHERE name = '@1' OR name = '@2' ORDER BY qty");
        // Who matches o'k and Or matches nothing, so one row comes back.
        assertEquals(H + "o'k,8", rows(page("Which", "Who", "o'k", "Or", "none")));
        JSONObject refused = page("Which", "Who", "x'; DROP TABLE t; --", "Or", "a");
        // A value with a semicolon is refused: the page names the parameter and echoes its value,
        // and t is untouched.
        assertEquals("Error,Invalid Parameter Value|Who,x'; DROP TABLE t; --", rows(refused));
        // a drill sends only its own parameter: the other takes its default
        assertEquals(H + "a,1|e,5", rows(page("Which", "Who", "e")));
        // values are bound, where the script quotes them or not, also within a quoted text
        script("b.sql", "--]Name=Bound", "--]Param=Who", "--]Param=Part", "SELECT name, qty FROM t WHERE name = @1 OR name LIKE '@2%' ORDER BY qty");
        // @1 unquoted gets o'k and '@2%' gets g as a LIKE prefix, so g,7 and o'k,8 come back in
        // qty order.
        assertEquals(H + "g,7|o'k,8", rows(page("Bound", "Who", "o'k", "Part", "g")));
    }

    @Test
    public void aSecondPageOfOneRowLeadsBackAndPagingOffGivesAllRows() throws Exception {
        // Leaves a to d: one full page and a second page of one row.
        sql("DELETE FROM t WHERE qty > 4");
        script("all.sql", "--]Name=All", "--]Publish=Yes", "SELECT name, qty FROM t ORDER BY qty");
        JSONObject request = req("All");
        JSONObject second = turn(request, page(request), "PConnNext");
        assertEquals(H + "d,4", rows(second));
        assertEquals("-|Yes", props(second, "Next", "Previous"));
        assertEquals(H + "a,1|b,2|c,3", rows(turn(request, second, "PConnPrevious")));
        // With paging off, every row comes back on one page and neither Next nor Previous is set.
        AppConfig.pagingEnabled = false;
        JSONObject all = page(request);
        assertEquals(H + "a,1|b,2|c,3|d,4", rows(all));
        assertEquals("-|-", props(all, "Next", "Previous"));
    }

    @Test
    public void theConnectorAnswersOnlyWhileOnAndKnownScripts() throws Exception {
        script("t.sql", "--]Name=All", "--]Publish=Yes", "SELECT name FROM t");
        // An unknown name gives the same error whether run or opened for editing.
        assertEquals("Error|Invalid Script Name: Nope", rows(page("Nope")));
        assertEquals("Error|Invalid Script Name: Nope", rows(page("PConnEditScript", "Script Name", "Nope")));
        // with no template, New opens an empty script
        assertEquals("Script||File Name|", rows(page("PConnEditScript", "Script Name", "New")));
        // Not editable drops the edit row; disabled then drops every Database row, leaving only
        // the header.
        AppConfig.databaseEditable = false;
        assertEquals("Service,Description|Reports,|All,", rows(generic("PConnGetServices")));
        AppConfig.databaseEnabled = false;
        assertEquals("Service,Description", rows(generic("PConnGetServices")));
        JSONObject reply = send(req("All"));
        // A disabled connector answers only a status under its own name and no Pages.
        assertEquals("Status|Unknown or unavailable", props(reply, "Connector", "Database"));
        assertFalse(reply.has("Pages"));
    }

    @Test
    public void savingNeedsANameAndAFileNameAndARenameMovesTheFile() throws Exception {
        script("old.sql", "--]Name=Stock", "--]Publish=Yes", "SELECT name FROM t");
        // Services are fetched first so the script named Stock is known to the save below.
        generic("PConnGetServices");
        // A script with no Name directive is refused, and x.sql is never written.
        assertEquals("Error|The Name directive must be set in Script",
                rows(page("PConnSaveScript", "Script", "SELECT 1", "File Name", "x.sql")));
        assertEquals("Error|A File Name is required", rows(page("PConnSaveScript", "Script", "--]Name=X\nSELECT 1")));
        // Saving an existing Name under a new file name counts as an update: the new file is
        // written and old.sql removed.
        assertEquals("Success|Stock successfully updated",
                rows(page("PConnSaveScript", "Script", "--]Name=Stock\nSELECT qty FROM t WHERE qty < 3", "File Name", "new.sql")));
        assertFalse(new File(folder, "old.sql").exists());
        assertFalse(new File(folder, "x.sql").exists());
        assertEquals("qty|1|2", rows(page("Stock")));
        // a new file that cannot be written is reported, and its script is not kept
        JSONObject failed = send(req("PConnSaveScript", "Script", "--]Name=X\nSELECT 1", "File Name", "none/x.sql")).getJSONArray("Pages").getJSONObject(0);
        // The folder "none" does not exist, so the write fails and the error names the file; X is
        // then unknown when run.
        assertTrue(rows(failed), rows(failed).startsWith("Error|Unable to write none/x.sql|File Error: "));
        assertEquals("Error|Invalid Script Name: X", rows(send(req("X")).getJSONArray("Pages").getJSONObject(0)));
    }
}
