package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syverex.pocketconn.common.AppConfig;

/** The Local Demo agent driven from the app: connect, run scripts, edit scripts, help. */
@RunWith(RobolectricTestRunner.class)
public class LocalDemoTest {

    @Before
    public void reset() {
        AppConfig.fileScripts.clear();
        AppConfig.databaseEnabled = false;
        AppConfig.osEnabled = false;
    }

    // Launches the app, taps the agent button and Connect in the login dialog.
    static PCListActivity connect() {
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        main.findViewById(R.id.agentbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(main);
    }

    // Opens the page the activity started last.
    static PCListActivity next(android.app.Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PCListActivity.class, started).setup().get();
    }

    static String cell(PCListActivity page, int row, int column) {
        return ((EditText) page.findViewById(row * 10000 + column + 2)).getText().toString();
    }

    // Row numbers (1-based) of the page whose first cell is the given text, or 0.
    static int row(PCListActivity page, String first) {
        for (int r = 1; page.findViewById(r * 10000) != null; r++) {
            if (first.equals(cell(page, r, 0))) return r;
        }
        return 0;
    }

    static PCListActivity tap(PCListActivity page, String first) {
        page.findViewById(row(page, first) * 10000 + 2).performClick();
        return next(page);
    }

    static View button(PCListActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static String title(PCListActivity page) {
        return ((TextView) page.findViewById(R.id.TxtTitle)).getText().toString();
    }

    @Test
    public void connectOpensTheServicesPageWithTheLocalFiles() throws Exception {
        PCListActivity services = connect();
        assertEquals("Agent Services", title(services));
        int section = row(services, "Local Files");
        assertTrue(section > 1);
        assertEquals("Quarters", cell(services, section + 1, 0));
        assertEquals("Sales", cell(services, section + 2, 0));
        assertEquals("View File", cell(services, section + 3, 0));
        assertEquals("Edit Script", cell(services, section + 4, 0));
        assertEquals(0, row(services, "Region Sales") + row(services, "File Scripts"));
    }

    @Test
    public void scriptRowsOpenTheirPagesThroughInputAndDrill() throws Exception {
        PCListActivity services = connect();
        PCListActivity sales = tap(services, "Sales");
        assertEquals("Sales", title(sales));
        assertEquals("North", cell(sales, 2, 0));
        assertEquals("1200", cell(sales, 2, 1));
        assertEquals("East", cell(sales, 4, 0));

        PCListActivity south = tap(sales, "South");
        assertEquals("Region Sales", title(south));
        assertEquals("200", cell(south, 3, 1));

        PCListActivity form = tap(services, "View File");
        assertEquals("Input Required", ((TextView) form.findViewById(R.id.TxtSubtitle)).getText().toString());
        assertEquals("File Name", cell(form, 1, 0));
        assertEquals("notes.txt", cell(form, 2, 0));
        ((EditText) form.findViewById(20002)).setText("help.txt");
        button(form, "OK").performClick();
        PCListActivity file = next(form);
        assertEquals("View File", title(file));
        assertEquals("File Scripts", cell(file, 1, 0));
        assertEquals("The first line of the file is the header row.", cell(file, 4, 0));
    }

    @Test
    public void editScriptTestsAndSavesAScriptTheServicesPageThenLists() throws Exception {
        PCListActivity services = connect();
        PCListActivity list = tap(services, "Edit Script");
        assertEquals("Available Scripts", title(list));
        assertEquals("sales.txt", cell(tap(list, "Sales"), 4, 0));
        PCListActivity form = tap(list, "New");
        assertTrue(cell(form, 2, 0).startsWith("--]Name=\n"));
        assertEquals(" ", cell(form, 4, 0));

        ((EditText) form.findViewById(20002)).setText("--]Name=Notes\n--]Publish=Yes\nnotes.txt\n");
        ((EditText) form.findViewById(40002)).setText("notes.txt");
        button(form, "Test").performClick();
        PCListActivity tested = next(form);
        assertEquals("Notes", title(tested));
        assertEquals("Files are read from the Files folder beside File Scripts.", cell(tested, 2, 0));

        button(form, "Save").performClick();
        assertEquals("Notes successfully added", cell(next(form), 2, 0));
        File saved = new File(Environment.getExternalStorageDirectory(), "pocketconn/Port 1/File Scripts/notes.txt");
        assertEquals("--]Name=Notes\n--]Publish=Yes\nnotes.txt\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        button(services, "Refresh").performClick();
        assertTrue(row(next(services), "Notes") > 0);
    }

    @Test
    public void infoListsTheFileHelpAndGetInfoAddsTheFileConnector() throws Exception {
        PCListActivity services = connect();
        button(services, "Info").performClick();
        PCListActivity help = next(services);
        assertEquals("Help Services", title(help));
        int section = row(help, "File");
        assertEquals("Show Directives", cell(help, section + 1, 0));
        assertEquals("File Scripts", cell(help, section + 2, 0));
        assertEquals("--]Name=", cell(tap(help, "Show Directives"), 2, 0));

        PCListActivity info = tap(help, "Get Info");
        int connector = row(info, "File Connector");
        assertTrue(connector > 0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pocketconn/Port 1/File Scripts").getPath(),
                cell(info, connector + 1, 1));
    }
}
