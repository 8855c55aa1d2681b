package com.syverex.pocketconn.free.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syverex.pocketconn.common.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.a.a_2;
import org.a.c;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Operating System connector, reached through MessageHandler as an agent reaches it. */
public class ServiceHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void agentSettings() throws Exception {
        AppConfig.loggedIn = false;
        AppConfig.dirty = false;
        AppConfig.verbose = true;
        AppConfig.strict = true;
        AppConfig.categoryOs = "Operating System";
        AppConfig.logPath = folder.getRoot().getAbsolutePath();
        AppConfig.resultQueue.clear();
        script("list.txt", "--]Name=List\n--]Description=Lists words\n--]Publish=Yes\n--]Param=Word\n--]ParamValue=none\nprintf 'alpha\\n@1\\n'");
        script("fail.txt", "--]Name=Fail\n--]Publish=Yes\necho broken; exit 3");
        script("help.txt", "--]Name=Disk\n--]Publish=Help\necho help");
        // the agent reads its scripts when it lists them, as the app asks for that first
        ask(null, "PConnGetServices");
    }

    private void script(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    private static c ask(String connector, String service, String... values) throws Exception {
        c request = new c();
        request.a("PConnMsgID", "m1");
        if (connector != null) {
            request.a("PConnConnector", connector);
        }
        request.a("PConnService", service);
        for (int i = 0; i < values.length; i += 2) {
            request.a(values[i], values[i + 1]);
        }
        c response = new MessageHandler().handleMessage(request, new StringPair());
        assertEquals("m1", response.d("PConnMsgID"));
        return response.c("Pages").a(0);
    }

    private static String cell(c page, int row, int column) throws Exception {
        return page.c("Rows").a(row).c("Values").b(column);
    }

    @Test
    public void servicesPageListsThePublishedScriptsAndEditScript() throws Exception {
        c page = ask(null, "PConnGetServices");
        a_2 rows = page.c("Rows");
        assertEquals("Operating System", cell(page, 1, 0));
        assertEquals("Fail", cell(page, 2, 0));
        assertEquals("List", cell(page, 3, 0));
        c list = rows.a(3);
        assertEquals("Operating System", list.d("Connector"));
        assertEquals("Word", list.c("Parameters").a(0).d("Name"));
        assertEquals("Edit Script", cell(page, rows.a() - 1, 0));
        assertEquals(5, rows.a());
    }

    @Test
    public void runningAScriptReturnsItsOutputRowsWithTheParameterValue() throws Exception {
        c page = ask("Operating System", "List", "Word", "beta");
        assertEquals("List", page.d("Title"));
        assertEquals("Output", cell(page, 0, 0));
        assertEquals("alpha", cell(page, 1, 0));
        assertEquals("beta", cell(page, 2, 0));
        assertEquals(3, page.c("Rows").a());
        // without the value the default is used
        assertEquals("none", cell(ask("Operating System", "List"), 2, 0));
    }

    @Test
    public void newScriptOpensTheAgentsTemplateAsABlankForm() throws Exception {
        File template = new File("stubs/com/syverex/pocketconn/agent/OS Scripts/aaaTemplate.txt");
        Files.copy(template.toPath(), new File(folder.getRoot(), "aaaTemplate.txt").toPath());
        ask(null, "PConnGetServices");
        c page = ask("Operating System", "PConnEditScript", "Script Name", "New");
        assertEquals("Edit ", page.d("Title"));
        assertEquals(new String(Files.readAllBytes(template.toPath()), "UTF-8"), cell(page, 1, 0));
        assertEquals("", cell(page, 3, 0));
    }

    @Test
    public void aFailingCommandReturnsTheErrorPageWithWhatItPrinted() throws Exception {
        c page = ask("Operating System", "Fail");
        assertEquals("Script Error", page.d("Title"));
        assertTrue(cell(page, 1, 0).endsWith("ended with 3"));
        assertEquals("broken", cell(page, 2, 0));
    }

    @Test
    public void helpListsTheConnectorAndShowDirectivesOpensItsPage() throws Exception {
        c page = ask(null, "PConnGetHelp");
        a_2 rows = page.c("Rows");
        int at = rows.a() - 3;
        assertEquals("Operating System", cell(page, at, 0));
        assertEquals("Show Directives", cell(page, at + 1, 0));
        assertEquals("Operating SystemGetDirectives", rows.a(at + 1).d("Service"));
        assertEquals("Disk", cell(page, at + 2, 0));
        c directives = ask("Operating System", "Operating SystemGetDirectives");
        assertEquals("Script Directives", directives.d("Subtitle"));
        assertEquals("--]Name=", cell(directives, 1, 0));
    }

    @Test
    public void getInfoAddsTheConnectorRows() throws Exception {
        c page = ask(null, "PConnGetInfo");
        a_2 rows = page.c("Rows");
        assertEquals("Operating System Connector", cell(page, rows.a() - 2, 0));
        assertEquals(AppConfig.logPath, cell(page, rows.a() - 1, 1));
    }
}
