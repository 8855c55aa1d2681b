/*
 * Runs the Operating System connector through MessageHandler, the way the app's requests reach it.
 * Before each test, three script files are written into a temporary folder, AppConfig is pointed
 * at that folder with only this connector on, and a services request makes the handler read the
 * scripts. The scripts are List, published with a Word parameter and a default, Fail, whose
 * command exits with 3, and Disk, published only as Help. The helper ask builds a request, checks
 * that the reply echoes the message id and returns the first page; cell reads one value from that
 * page.
 */
package com.syverex.pocketconn.free.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syverex.pocketconn.common.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Operating System connector, reached through MessageHandler as an agent reaches it. */
public class ServiceHandlerTest {

    /**
     * The folder is new for each test, so a template copied in by one test is absent from the
     * others.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void agentSettings() throws Exception {
        AppConfig.databaseEnabled = false;
        AppConfig.fileEnabled = false;
        AppConfig.osEnabled = true;
        AppConfig.osEditable = true;
        // The category is the name the services, help and info pages use for this connector, and
        // it is also the connector name that requests give.
        AppConfig.osCategory = "Operating System";
        AppConfig.osScriptFolder = folder.getRoot().getAbsolutePath();
        AppConfig.osScripts.clear();
        // Lines starting with "--]" are directives. The Java "\\n" writes a literal \n into the
        // file, which printf turns into a line break, so the command prints "alpha" and then
        // whatever replaces @1: the Word value, or "none" when no value is given.
        script("list.txt", "--]Name=List\n--]Description=Lists words\n--]Publish=Yes\n--]Param=Word\n--]ParamValue=none\nprintf 'alpha\\n@1\\n'");
        // The command prints "broken" and then exits with status 3, which the error test checks.
        script("fail.txt", "--]Name=Fail\n--]Publish=Yes\necho broken; exit 3");
        // Publish=Help keeps Disk off the services page; it appears only among the help rows.
        script("help.txt", "--]Name=Disk\n--]Publish=Help\necho help");
        // the agent reads its scripts when it lists them, as the app asks for that first
        ask(null, "PConnGetServices");
    }

    private void script(String name, String text) throws Exception {
        // The text is written as UTF-8, matching how the template test reads its file back.
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * A null connector leaves PConnConnector out, which is how the services, help and info
     * requests are sent. The values alternate name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException. Every call also checks that the reply echoes "m1".
     */
    private static JSONObject ask(String connector, String service, String... values) throws Exception {
        JSONObject request = new JSONObject();
        request.put("PConnMsgID", "m1");
        if (connector != null) {
            request.put("PConnConnector", connector);
        }
        request.put("PConnService", service);
        for (int i = 0; i < values.length; i += 2) {
            request.put(values[i], values[i + 1]);
        }
        JSONObject response = new MessageHandler().handleMessage(request, new StringPair());
        assertEquals("m1", response.getString("PConnMsgID"));
        return response.getJSONArray("Pages").getJSONObject(0);
    }

    /**
     * This reads Rows[row].Values[column] as a String; an index out of range makes JSONArray
     * throw.
     */
    private static String cell(JSONObject page, int row, int column) throws Exception {
        return page.getJSONArray("Rows").getJSONObject(row).getJSONArray("Values").getString(column);
    }

    @Test
    public void servicesPageListsThePublishedScriptsAndEditScript() throws Exception {
        JSONObject page = ask(null, "PConnGetServices");
        JSONArray rows = page.getJSONArray("Rows");
        // Disk is published only as Help, so the five rows are row 0, the category line, the two
        // published scripts and Edit Script last.
        assertEquals("Operating System", cell(page, 1, 0));
        assertEquals("Fail", cell(page, 2, 0));
        assertEquals("List", cell(page, 3, 0));
        JSONObject list = rows.getJSONObject(3);
        assertEquals("Operating System", list.getString("Connector"));
        assertEquals("Word", list.getJSONArray("Parameters").getJSONObject(0).getString("Name"));
        assertEquals("Edit Script", cell(page, rows.length() - 1, 0));
        assertEquals(5, rows.length());
    }

    @Test
    public void runningAScriptReturnsItsOutputRowsWithTheParameterValue() throws Exception {
        // The Word value "beta" replaces @1, so the output rows are "alpha" and "beta" under the
        // "Output" header row, three rows in all.
        JSONObject page = ask("Operating System", "List", "Word", "beta");
        assertEquals("List", page.getString("Title"));
        assertEquals("Output", cell(page, 0, 0));
        assertEquals("alpha", cell(page, 1, 0));
        assertEquals("beta", cell(page, 2, 0));
        assertEquals(3, page.getJSONArray("Rows").length());
        // without the value the default is used
        assertEquals("none", cell(ask("Operating System", "List"), 2, 0));
    }

    @Test
    public void newScriptOpensTheAgentsTemplateAsABlankForm() throws Exception {
        // The path is relative to the working directory. The template is copied in after setup has
        // already read the folder, so the services request is made again to read it.
        File template = new File("stubs/com/syverex/pocketconn/agent/OS Scripts/aaaTemplate.txt");
        Files.copy(template.toPath(), new File(folder.getRoot(), "aaaTemplate.txt").toPath());
        ask(null, "PConnGetServices");
        JSONObject page = ask("Operating System", "PConnEditScript", "Script Name", "New");
        // A new script has no name yet, so the title is "Edit " with nothing after it. Row 1 holds
        // the template text unchanged and row 3 is empty.
        assertEquals("Edit ", page.getString("Title"));
        assertEquals(new String(Files.readAllBytes(template.toPath()), "UTF-8"), cell(page, 1, 0));
        assertEquals("", cell(page, 3, 0));
    }

    @Test
    public void aFailingCommandReturnsTheErrorPageWithWhatItPrinted() throws Exception {
        // The exit status 3 turns the page into an error page: row 1 ends with the status and row
        // 2 holds what the command printed before it failed.
        JSONObject page = ask("Operating System", "Fail");
        assertEquals("Script Error", page.getString("Title"));
        assertTrue(cell(page, 1, 0).endsWith("ended with 3"));
        assertEquals("broken", cell(page, 2, 0));
    }

    @Test
    public void helpListsTheConnectorAndShowDirectivesOpensItsPage() throws Exception {
        JSONObject page = ask(null, "PConnGetHelp");
        JSONArray rows = page.getJSONArray("Rows");
        // The connector's help rows are the last three: the category line, Show Directives and
        // then the Help-only Disk script.
        int at = rows.length() - 3;
        assertEquals("Operating System", cell(page, at, 0));
        assertEquals("Show Directives", cell(page, at + 1, 0));
        // The directives service name is the category with "GetDirectives" appended and no space
        // between them.
        assertEquals("Operating SystemGetDirectives", rows.getJSONObject(at + 1).getString("Service"));
        assertEquals("Disk", cell(page, at + 2, 0));
        JSONObject directives = ask("Operating System", "Operating SystemGetDirectives");
        assertEquals("Script Directives", directives.getString("Subtitle"));
        assertEquals("--]Name=", cell(directives, 1, 0));
    }

    @Test
    public void getInfoAddsTheConnectorRows() throws Exception {
        JSONObject page = ask(null, "PConnGetInfo");
        JSONArray rows = page.getJSONArray("Rows");
        // The connector adds two rows at the end of the info page: a heading and then a row whose
        // second column is the script folder.
        assertEquals("Operating System Connector", cell(page, rows.length() - 2, 0));
        assertEquals(AppConfig.osScriptFolder, cell(page, rows.length() - 1, 1));
    }
}
