/*
 * Runs the File connector end to end: each test builds a JSON request, passes it through
 * MessageHandler.handleMessage and checks only the first page of the reply. Before each test,
 * localDemo copies the asset folders "File Scripts" and "Files" into a fresh temporary folder and
 * resets the static AppConfig so that only the File connector is on, with paging and the
 * extensions txt and csv. The helpers send and run build the requests, and rows flattens a page to
 * one string so that a whole table can be compared at once. AppConfig is static shared state, so
 * every test relies on localDemo having set it first.
 */
package com.syverex.pocketconn.free.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syverex.pocketconn.common.AppConfig;

/** Rules of the File connector, through MessageHandler, on the shipped File Scripts and Files. */
public class FileConnectorTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so a file one test
     * writes under it, such as quoted.csv or data.xls, never reaches another test.
     */
    @Rule
    public TemporaryFolder port = new TemporaryFolder();

    @Before
    public void localDemo() throws Exception {
        // The relative path src/main/assets resolves against the working directory, so the tests
        // must run from the folder that holds src.
        for (String folder : new String[] {"File Scripts", "Files"}) {
            Path target = port.newFolder(folder).toPath();
            try (Stream<Path> files = Files.list(Paths.get("src/main/assets", folder))) {
                // The cast turns the stream's iterator method into an Iterable so the for-each
                // loop can walk it. The try-with-resources closes the stream, which Files.list
                // keeps bound to an open directory.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, target.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Every field the tests depend on is set here, because a static value left by an earlier
        // test would otherwise carry over.
        AppConfig.databaseEnabled = false;
        AppConfig.osEnabled = false;
        AppConfig.fileEnabled = true;
        AppConfig.fileEditable = true;
        AppConfig.pagingEnabled = true;
        AppConfig.cellsPerPage = 128;
        // Every slot is blanked first so that no extension left from earlier stays allowed; only
        // txt and csv follow, which is why data.xls is refused below.
        Arrays.fill(AppConfig.fileExtensions, "");
        AppConfig.fileExtensions[0] = "txt";
        AppConfig.fileExtensions[1] = "csv";
        AppConfig.fileScriptFolder = new File(port.getRoot(), "File Scripts").getPath();
        // After the cached list is cleared, the services request reads the scripts again from the
        // folder set just above, as ServiceHandlerTest's setup notes for its connector.
        AppConfig.fileScripts.clear();
        send("PConnService", "PConnGetServices");
    }

    /**
     * The pairs alternate key and value, and each key must be a String. An odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1]. For example, send("PConnService",
     * "PConnGetServices") sends {"PConnMsgID":"m1","PConnService":"PConnGetServices"}.
     */
    static JSONObject send(Object... pairs) throws Exception {
        JSONObject request = new JSONObject().put("PConnMsgID", "m1");
        for (int i = 0; i < pairs.length; i += 2) {
            request.put((String) pairs[i], pairs[i + 1]);
        }
        return new MessageHandler().handleMessage(request, new StringPair()).getJSONArray("Pages").getJSONObject(0);
    }

    static JSONObject run(String script, Object... pairs) throws Exception {
        // copyOf pads the four fixed entries with nulls up to 4 + pairs.length, and arraycopy then
        // fills those slots. So run("View File", "File Name", "x.csv") sends six entries: the
        // connector, the service and the single pair.
        Object[] all = Arrays.copyOf(new Object[] {"PConnConnector", "File", "PConnService", script}, 4 + pairs.length);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return send(all);
    }

    // Each row's values joined with ',', rows joined with '|'.
    static String rows(JSONObject page) throws Exception {
        JSONArray rows = page.getJSONArray("Rows");
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.length(); r++) {
            JSONArray values = rows.getJSONObject(r).getJSONArray("Values");
            for (int v = 0; v < values.length(); v++) {
                // The first value of the first row gets no separator, the first value of any later
                // row gets "|" and every other value gets ",". For example, rows
                // ["Region","Sales"] and ["North","1200"] give "Region,Sales|North,1200". A row
                // with no values adds nothing, not even a separator.
                text.append(v == 0 ? (r == 0 ? "" : "|") : ",").append(values.getString(v));
            }
        }
        return text.toString();
    }

    @Test
    public void nextAndPreviousPageByBufferSizeThroughTheContext() throws Exception {
        // With three cells per page, only one three-column data row fits, so each page carries the
        // header row and a single region.
        AppConfig.cellsPerPage = 3;
        JSONObject first = run("Sales");
        assertEquals("Region,Sales,Target|North,1200,1000", rows(first));
        assertEquals("Yes", first.getString("Next"));
        assertEquals("No", first.getString("Previous"));

        // The paging state travels in the Context array: each request hands back the Context of
        // the page before it to move on by one page.
        JSONObject second = run("Sales", "PConnNext", "Yes", "PConnContext", first.getJSONArray("Context"));
        assertEquals("Region,Sales,Target|South,750,900", rows(second));
        JSONObject third = run("Sales", "PConnNext", "Yes", "PConnContext", second.getJSONArray("Context"));
        assertEquals("Region,Sales,Target|East,950,900", rows(third));
        assertEquals("No", third.getString("Next"));
        assertEquals("Yes", third.getString("Previous"));

        // Previous with the third page's Context lands on the second page again, and from that
        // middle page both directions report Yes.
        JSONObject back = run("Sales", "PConnPrevious", "Yes", "PConnContext", third.getJSONArray("Context"));
        assertEquals(rows(second), rows(back));
        assertEquals("YesYes", back.getString("Next") + back.getString("Previous"));

        AppConfig.cellsPerPage = 128;
        // At 128 cells the whole result fits on one page, so the page carries no Context.
        assertFalse(run("Sales").has("Context"));
    }

    @Test
    public void unreadableOrUnlistedFilesGiveScriptErrorPages() throws Exception {
        JSONObject missing = run("View File", "File Name", "missing.csv");
        assertEquals("Script Error", missing.getString("Title"));
        // replaceAll cuts everything after the first "Error: " up to the end of the string, so the
        // check does not depend on the exception message that follows "File Error: ".
        assertEquals("Error|Unable to read File: missing.csv|File Error: ", rows(missing).replaceAll("Error: .*", "Error: "));

        // The file exists and is readable, but xls is not among the configured extensions, so only
        // the type is reported.
        Files.write(new File(port.getRoot(), "Files/data.xls").toPath(), "a\n".getBytes());
        assertEquals("Error|Unsupported File Type: data.xls", rows(run("View File", "File Name", "data.xls")));
    }

    @Test
    public void parametersReplaceTheirPlaceholdersAndCsvUsesTheScriptQuote() throws Exception {
        // With no Region value the script's default applies; passing South puts in other figures
        // for the same months.
        assertEquals("Month,Sales|Jan,350|Feb,400|Mar,450", rows(run("Region Sales")));
        assertEquals("Month,Sales|Jan,300|Feb,200|Mar,250", rows(run("Region Sales", "Region", "South")));

        // The script's quote is the single quote, so 'Smith, J' stays one field with its comma and
        // loses its quotes, while the double quotes around ok are kept as plain text.
        Files.write(new File(port.getRoot(), "Files/quoted.csv").toPath(), "Name,Note\n'Smith, J',\"ok\"\n".getBytes());
        assertEquals("Name,Note|Smith, J,\"ok\"", rows(run("View File", "File Name", "quoted.csv")));
    }

    @Test
    public void pageCarriesKpiGraphDrillAndPivot() throws Exception {
        JSONObject sales = run("Sales", "PConnSubtitle", "All regions");
        assertEquals("All regions", sales.getString("Subtitle"));
        assertEquals("arrow", sales.getString("KPISet"));
        String kpis = "";
        // Row 0 is the header row, so the KPI of the header is counted along with those of the
        // three regions.
        for (int r = 0; r < 4; r++) kpis += sales.getJSONArray("Rows").getJSONObject(r).getString("KPI");
        assertEquals("4312", kpis);
        assertEquals("bar", sales.getString("GraphType"));
        assertEquals("1", sales.getString("GraphX"));
        // These fields name a drill from the Sales page to the Region Sales script on the File
        // connector, with Region as its parameter and Prompt set to No.
        assertEquals("File", sales.getString("Connector"));
        assertEquals("Region Sales", sales.getString("Service"));
        assertEquals("Region", sales.getJSONArray("Parameters").getJSONObject(0).getString("Name"));
        assertEquals("No", sales.getString("Prompt"));

        JSONObject pivot = run("Quarters");
        // The pivoted rows come out as East, North and South, with the quarters as columns.
        assertEquals("Region,Q1,Q2|East,900,950|North,1100,1200|South,800,750", rows(pivot));
        assertEquals("2", pivot.getString("Pivot"));
    }

    @Test
    public void saveWithoutNameOrFileNameGivesAnErrorPage() throws Exception {
        // The script has a Publish directive but no Name, so the save is refused even though a
        // file name is given.
        JSONObject noName = run("PConnSaveScript", "Script", "--]Publish=Yes\nnotes.txt", "File Name", "x.txt");
        assertEquals("Error|The Name directive must be set in Script", rows(noName));
        // A file name of only a space counts as missing.
        JSONObject noFile = run("PConnSaveScript", "Script", "--]Name=X\nnotes.txt", "File Name", " ");
        assertEquals("Error|A File Name is required", rows(noFile));
        // Neither refused save wrote x.txt, even though the first request named it.
        assertFalse(new File(port.getRoot(), "File Scripts/x.txt").exists());
    }
}
