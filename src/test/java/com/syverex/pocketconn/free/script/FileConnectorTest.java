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

import org.a.a_2;
import org.a.c;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syverex.pocketconn.common.AppConfig;

/** Rules of the File connector, through MessageHandler, on the shipped File Scripts and Files. */
public class FileConnectorTest {

    @Rule
    public TemporaryFolder port = new TemporaryFolder();

    @Before
    public void localDemo() throws Exception {
        for (String folder : new String[] {"File Scripts", "Files"}) {
            Path target = port.newFolder(folder).toPath();
            try (Stream<Path> files = Files.list(Paths.get("src/main/assets", folder))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, target.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        AppConfig.loggedIn = false;
        AppConfig.verbose = false;
        AppConfig.dirty = true;
        AppConfig.ready = true;
        AppConfig.connected = true;
        AppConfig.bufferSize = 128;
        Arrays.fill(AppConfig.columnNames, "");
        AppConfig.columnNames[0] = "txt";
        AppConfig.columnNames[1] = "csv";
        AppConfig.templatePath = new File(port.getRoot(), "File Scripts").getPath();
        AppConfig.eventQueue.clear();
        send("PConnService", "PConnGetServices");
    }

    static c send(Object... pairs) throws Exception {
        c request = new c().a("PConnMsgID", "m1");
        for (int i = 0; i < pairs.length; i += 2) {
            request.a((String) pairs[i], pairs[i + 1]);
        }
        return new MessageHandler().handleMessage(request, new StringPair()).c("Pages").a(0);
    }

    static c run(String script, Object... pairs) throws Exception {
        Object[] all = Arrays.copyOf(new Object[] {"PConnConnector", "File", "PConnService", script}, 4 + pairs.length);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return send(all);
    }

    // Each row's values joined with ',', rows joined with '|'.
    static String rows(c page) throws Exception {
        a_2 rows = page.c("Rows");
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.a(); r++) {
            a_2 values = rows.a(r).c("Values");
            for (int v = 0; v < values.a(); v++) {
                text.append(v == 0 ? (r == 0 ? "" : "|") : ",").append(values.b(v));
            }
        }
        return text.toString();
    }

    @Test
    public void nextAndPreviousPageByBufferSizeThroughTheContext() throws Exception {
        AppConfig.bufferSize = 3;
        c first = run("Sales");
        assertEquals("Region,Sales,Target|North,1200,1000", rows(first));
        assertEquals("Yes", first.d("Next"));
        assertEquals("No", first.d("Previous"));

        c second = run("Sales", "PConnNext", "Yes", "PConnContext", first.c("Context"));
        assertEquals("Region,Sales,Target|South,750,900", rows(second));
        c third = run("Sales", "PConnNext", "Yes", "PConnContext", second.c("Context"));
        assertEquals("Region,Sales,Target|East,950,900", rows(third));
        assertEquals("No", third.d("Next"));
        assertEquals("Yes", third.d("Previous"));

        c back = run("Sales", "PConnPrevious", "Yes", "PConnContext", third.c("Context"));
        assertEquals(rows(second), rows(back));
        assertEquals("YesYes", back.d("Next") + back.d("Previous"));

        AppConfig.bufferSize = 128;
        assertFalse(run("Sales").e("Context"));
    }

    @Test
    public void unreadableOrUnlistedFilesGiveScriptErrorPages() throws Exception {
        c missing = run("View File", "File Name", "missing.csv");
        assertEquals("Script Error", missing.d("Title"));
        assertEquals("Error|Unable to read File: missing.csv|File Error: ", rows(missing).replaceAll("Error: .*", "Error: "));

        Files.write(new File(port.getRoot(), "Files/data.xls").toPath(), "a\n".getBytes());
        assertEquals("Error|Unsupported File Type: data.xls", rows(run("View File", "File Name", "data.xls")));
    }

    @Test
    public void parametersReplaceTheirPlaceholdersAndCsvUsesTheScriptQuote() throws Exception {
        assertEquals("Month,Sales|Jan,350|Feb,400|Mar,450", rows(run("Region Sales")));
        assertEquals("Month,Sales|Jan,300|Feb,200|Mar,250", rows(run("Region Sales", "Region", "South")));

        Files.write(new File(port.getRoot(), "Files/quoted.csv").toPath(), "Name,Note\n'Smith, J',\"ok\"\n".getBytes());
        assertEquals("Name,Note|Smith, J,\"ok\"", rows(run("View File", "File Name", "quoted.csv")));
    }

    @Test
    public void pageCarriesKpiGraphDrillAndPivot() throws Exception {
        c sales = run("Sales", "PConnSubtitle", "All regions");
        assertEquals("All regions", sales.d("Subtitle"));
        assertEquals("arrow", sales.d("KPISet"));
        String kpis = "";
        for (int r = 0; r < 4; r++) kpis += sales.c("Rows").a(r).d("KPI");
        assertEquals("4312", kpis);
        assertEquals("bar", sales.d("GraphType"));
        assertEquals("1", sales.d("GraphX"));
        assertEquals("File", sales.d("Connector"));
        assertEquals("Region Sales", sales.d("Service"));
        assertEquals("Region", sales.c("Parameters").a(0).d("Name"));
        assertEquals("No", sales.d("Prompt"));

        c pivot = run("Quarters");
        assertEquals("Region,Q1,Q2|East,900,950|North,1100,1200|South,800,750", rows(pivot));
        assertEquals("2", pivot.d("Pivot"));
    }

    @Test
    public void saveWithoutNameOrFileNameGivesAnErrorPage() throws Exception {
        c noName = run("PConnSaveScript", "Script", "--]Publish=Yes\nnotes.txt", "File Name", "x.txt");
        assertEquals("Error|The Name directive must be set in Script", rows(noName));
        c noFile = run("PConnSaveScript", "Script", "--]Name=X\nnotes.txt", "File Name", " ");
        assertEquals("Error|A File Name is required", rows(noFile));
        assertFalse(new File(port.getRoot(), "File Scripts/x.txt").exists());
    }
}
