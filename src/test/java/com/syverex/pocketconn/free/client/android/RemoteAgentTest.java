/*
 * Drives the Android client under Robolectric against a real AgentServer on loopback, checking
 * that the main screen, list pages and Agent Setup reach it and show its answers. startAgent
 * writes the agent's scripts and data files, the Agents file and the "Agent" preference before any
 * activity is built, so the app reads that configuration when it starts. The helpers chain:
 * connect works the login dialog, next pumps the main looper until an activity is started, and
 * page and cells read the JSON page carried by the started intent. restartAgent and silentAgent
 * keep the same port, so the address the app has saved stays valid while the server behind it
 * changes.
 */
package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syverex.pocketconn.agent.AgentServer;
import com.syverex.pocketconn.common.AppConfig;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// The app against the stand-in agent server, started on a free loopback port.
@RunWith(RobolectricTestRunner.class)
public class RemoteAgentTest {

    /**
     * Agent root under external storage; AgentServer is given its path and reads the script and
     * data files written below it.
     */
    File folder;
    AgentServer agent;

    @Before
    public void startAgent() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "agent");
        // The Sales script declares parameter Region with default North and uses @1 in its data
        // file name, so the South sent later selects sales_South.csv; no North file is written.
        write("File Scripts/items.txt", "--]Name=Items\n--]Publish=Yes\nitems.csv\n");
        write("File Scripts/sales.txt", "--]Name=Sales\n--]Publish=Yes\n--]Param=Region?\n--]ParamValue=North\nsales_@1.csv\n");
        StringBuilder items = new StringBuilder("item,qty\n");
        // A header plus six item lines, with pages of 4 rows of 2 cells, make the Items listing
        // run over two pages, which the paging test needs.
        for (int i = 1; i <= 6; i++) {
            items.append("item").append(i).append(',').append(i).append('\n');
        }
        write("Files/items.csv", items.toString());
        write("Files/sales_South.csv", "region,total\nSouth,42\n");
        // Port 0 lets the system choose a free port; getPort reads the chosen one back for the
        // Agents file.
        agent = new AgentServer("127.0.0.1", 0, folder.getPath());
        AppConfig.cellsPerPage = 8; // 4 rows of 2 cells a page, to keep the pages small
        useAgent(agent.getPort());
    }

    @After
    public void stopAgent() {
        agent.stop();
        AppConfig.osEnabled = false; // the app's Local Demo leaves the Operating System connector as it finds it
    }

    void write(String name, String text) throws Exception {
        File file = new File(folder, name);
        // Creates "File Scripts" or "Files" on first use; the result is ignored because the folder
        // may already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    // the Agents file and the "Agent" preference point the app at 127.0.0.1:port
    void useAgent(int port) throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "pocketconn");
        root.mkdirs();
        Files.write(new File(root, "Agents").toPath(), ("Remote|127.0.0.1|" + port + "\n").getBytes("UTF-8"));
        // commit writes synchronously, so an activity built right after already sees "Remote".
        RuntimeEnvironment.getApplication().getSharedPreferences("PocketConnPreferences", 0).edit().putString("Agent", "Remote").commit();
    }

    /**
     * Binds an ephemeral port and closes it at once, leaving a port with no listener; the app's
     * connect there ends in "Connection refused", as the failure test expects.
     */
    static int deadPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * The new server takes the same port because the Agents file holds it; the stale-key test
     * expects the app to be given a new key by it.
     */
    void restartAgent() throws Exception {
        int port = agent.getPort();
        agent.stop();
        agent = new AgentServer("127.0.0.1", port, folder.getPath());
    }

    // the next activity started, waiting for AsyncTasks to finish
    static Intent next(Activity from) throws Exception {
        // A 10 second deadline; each pass idles the main looper so AsyncTask results reach the UI
        // thread and start the next activity, and the sleep lets the background thread progress.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no page opened", intent);
        return intent;
    }

    static JSONObject page(Intent intent) throws Exception {
        // Pages travel between activities as JSON text in the "Page" extra.
        return new JSONObject(intent.getStringExtra("Page"));
    }

    static PCListActivity open(Intent intent) {
        // setup runs create, start and resume, so the page's views exist before a test taps them.
        return Robolectric.buildActivity(PCListActivity.class, intent).setup().get();
    }

    /**
     * One line per row, each the Values array as JSONArray prints it, e.g. ["Items",""]; that
     * printing escapes "/" as "\/", hence the escaped texts matched later.
     */
    static String cells(Intent intent) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray rows = page(intent).getJSONArray("Rows");
        for (int i = 0; i < rows.length(); i++) {
            text.append(rows.getJSONObject(i).getJSONArray("Values")).append('\n');
        }
        return text.toString();
    }

    // taps the first cell of the row whose first value is text
    static void tap(PCListActivity list, String text) throws Exception {
        JSONArray rows = list.page.getJSONArray("Rows");
        int i = 0;
        // No bound on i: a text in no row ends with a JSONException once i passes the last row.
        while (!text.equals(rows.getJSONObject(i).getJSONArray("Values").getString(0))) {
            i++;
        }
        // The id comes from the 1-based row index, e.g. the third row (i = 2) gives 30002.
        list.findViewById((i + 1) * 10000 + 2).performClick();
    }

    static void press(Activity form, String action) {
        // The view with id 10000000 holds the button bar as its first child; every button whose
        // label equals action is clicked, not just the first.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) form.findViewById(10000000)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (action.equals(button.getText().toString())) {
                button.performClick();
            }
        }
    }

    // main screen, agent button (key exchange), Connect in the login dialog
    PCMainActivity connect(boolean staleKey) throws Exception {
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        main.findViewById(R.id.agentbutton).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.username)).setText("tester");
        // Restarting between opening the dialog and pressing Connect leaves the app holding a key
        // from the previous server.
        if (staleKey) {
            restartAgent();
        }
        // The positive button is Connect; the request runs in the background, so callers use next
        // to wait for its page.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return main;
    }

    // in the agent's place, a server that answers every request with no message
    HttpServer silentAgent() throws Exception {
        int port = agent.getPort();
        agent.stop();
        // Binds the port the old agent just released, so the app's configured address now reaches
        // this server; a backlog of 0 takes the system default.
        HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        silent.createContext(AgentServer.PATH, exchange -> {
            // Length 0 sends a chunked body of unstated length.
            exchange.sendResponseHeaders(200, 0);
            ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
            // A serialized null is a well-formed stream holding no message, which the app must
            // show as an empty message rather than a connection failure.
            out.writeObject(null);
            out.close();
        });
        silent.start();
        return silent;
    }

    PCListActivity services() throws Exception {
        return open(next(connect(false)));
    }

    @Test
    public void connectFromMainScreenOpensServicesPage() throws Exception {
        PCMainActivity main = connect(false);
        Intent services = next(main);
        // The login request went encrypted after the key exchange.
        assertTrue(main.requestMsg.isEncrypted());
        assertEquals("Agent Services", page(services).getString("Title"));
        String cells = cells(services);
        // The File category row is followed directly by the two published scripts, Items and
        // Sales.
        assertTrue(cells, cells.contains("[\"File\",\"\"]\n[\"Items\",\"\"]\n[\"Sales\",\"\"]"));
        assertTrue(cells, cells.contains("Edit\\/Create a SQL Script") && cells.contains("Edit\\/Create an Operating System Script"));
        JSONObject request = new JSONObject(services.getStringExtra("Request"));
        assertEquals("PConnGetServices", request.getString("PConnService"));
        assertEquals("tester", request.getString("PConnUsername"));
        // The main screen finishes once the services page opens, so Back does not return to it.
        assertTrue(main.isFinishing());
    }

    // the answer to a list page's request, which went encrypted
    static Intent sent(PCListActivity list) throws Exception {
        Intent answer = next(list);
        assertTrue(list.requestMsg.isEncrypted());
        return answer;
    }

    @Test
    public void listPageRequestsGoEncryptedAndOpenTheAnswer() throws Exception {
        PCListActivity services = services();
        tap(services, "Items");
        Intent first = sent(services);
        assertEquals("Items", page(first).getString("Title"));
        assertEquals("Yes", page(first).getString("Next"));
        assertTrue(cells(first).contains("[\"item4\",\"4\"]"));

        // The Next, Previous, Refresh and Info handlers are called with a null view, as their view
        // argument is not needed here.
        PCListActivity list = open(first);
        list.onClickNext(null);
        Intent second = sent(list);
        assertEquals("Yes", page(second).getString("Previous"));
        assertTrue(cells(second).contains("[\"item6\",\"6\"]"));

        list = open(second);
        list.onClickPrevious(null);
        String cells = cells(sent(list));
        assertTrue(cells.contains("[\"item1\",\"1\"]") && !cells.contains("item5"));

        // The first page is reopened each time so Refresh and Info start from its request.
        list = open(first);
        list.onClickRefresh(null);
        assertEquals(cells(first), cells(sent(list)));
        list = open(first);
        list.onClickInfo(null);
        assertEquals("Help Services", page(sent(list)).getString("Title"));

        tap(services, "Sales");
        PCListActivity form = open(next(services));
        // Sales has a parameter, so tapping it opens an input form, whose field 20002 is filled
        // with South before OK.
        assertEquals("Input Required", form.page.getString("Subtitle"));
        ((EditText) form.findViewById(20002)).setText("South");
        press(form, "OK");
        Intent sales = sent(form);
        assertEquals("Sales", page(sales).getString("Title"));
        assertEquals("[\"region\",\"total\"]\n[\"South\",\"42\"]\n", cells(sales));
    }

    @Test
    public void staleKeyGetsNewKeyAndRequestIsResent() throws Exception {
        PCMainActivity main = connect(true);
        // Read after the dialog's Connect, by which time the restarted agent has refused the old
        // key and the app has fetched another.
        String oldKey = AppSettings.publicKeyId;
        Intent services = next(main);
        assertEquals("Agent Services", page(services).getString("Title"));
        String newKey = AppSettings.publicKeyId;
        // The services page still came from the one tap, so the request was resent with the new
        // key.
        assertTrue(!newKey.equals(oldKey));

        PCListActivity list = open(services);
        // A second restart while a list page is open checks that the same recovery works from
        // Refresh, not only from login.
        restartAgent();
        list.onClickRefresh(null);
        Intent refreshed = next(list);
        assertEquals("Agent Services", page(refreshed).getString("Title"));
        assertTrue(!AppSettings.publicKeyId.equals(newKey));
        assertEquals("PConnGetServices", new JSONObject(refreshed.getStringExtra("Request")).getString("PConnService"));
    }

    @Test
    public void agentSetupTestPingsInClear() throws Exception {
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        // Menu item 1 opens the list of configured agents.
        shadowOf(main).clickMenuItem(1);
        PCListActivity agents = open(next(main));
        tap(agents, "Remote");
        PCListActivity setup = open(next(agents));
        assertEquals("Agent Setup", setup.page.getString("Title"));
        press(setup, "Test");
        // Checked straight after pressing Test, before waiting, since the request is built when
        // the button is clicked.
        assertTrue(!setup.requestMsg.isEncrypted());
        Intent ping = next(setup);
        assertEquals("Ping", page(ping).getString("Title"));
        // The ping page shows the address it reached, ending in ":" and the agent's port.
        assertTrue(cells(ping).contains(":" + agent.getPort() + "\"]"));
        assertEquals("PConnPing", new JSONObject(ping.getStringExtra("Request")).getString("PConnService"));
    }

    @Test
    public void agentThatDoesNotAnswerGivesDidNotRespondPages() throws Exception {
        PCListActivity services = services();
        // With the agent stopped the port has no listener, so Refresh gets the did-not-respond
        // page.
        agent.stop();
        services.onClickRefresh(null);
        assertTrue(cells(next(services)).contains("Remote did not respond"));

        // Points the Agents file at a closed port, so the next login fails at connect and reports
        // Connection refused.
        useAgent(deadPort());
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        main.findViewById(R.id.agentbutton).performClick();
        Intent failed = next(main);
        assertEquals("Unavailable", page(failed).getString("Subtitle"));
        assertTrue(cells(failed).contains("Remote did not respond"));
        assertTrue(cells(failed), cells(failed).contains("[\"Error: Connection refused\"]"));

        shadowOf(main).clickMenuItem(1);
        PCListActivity agents = open(next(main));
        tap(agents, "Remote");
        PCListActivity setup = open(next(agents));
        press(setup, "Test");
        assertTrue(cells(next(setup)).contains("Remote did not respond"));
    }

    @Test
    public void agentThatAnswersNoMessageGivesEmptyMessagePages() throws Exception {
        // Services first, with the real agent, so the app has a key; the main screen's login
        // dialog is also opened now, and its Connect is pressed only after the silent server has
        // taken over.
        PCListActivity services = services();
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        main.findViewById(R.id.agentbutton).performClick();
        HttpServer silent = silentAgent();
        try {
            services.onClickRefresh(null);
            Intent empty = next(services);
            assertEquals("Transmission Error", page(empty).getString("Subtitle"));
            assertEquals("[\"Remote has returned an empty message\"]\n[\"Try again or contact Agent Support\"]\n", cells(empty));

            // The latest dialog is the login dialog from the main screen, as the refresh opened a
            // page, not a dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(cells(empty), cells(next(main)));
        } finally {
            // Releases the port at once; the @After then stops the agent that was already stopped.
            silent.stop(0);
        }
    }
}
