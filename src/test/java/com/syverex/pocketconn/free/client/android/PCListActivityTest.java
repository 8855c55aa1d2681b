/*
 * Drives PCListActivity, the page screen that renders a JSON page from its "Page" extra and
 * re-sends its "Request" extra when paging, refreshing or rotating. Helpers build an activity from
 * an Intent. A test follows navigation by taking the next intent the page started and opening it
 * as a new page. Shared state lives in the static AppSettings fields, reset before each test, in
 * SharedPreferences "PocketConnPreferences", and in files under the external "pocketconn" folder.
 * Dialog checks idle the main looper first, so pending work runs before the latest dialog is read.
 */
package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PCListActivityTest {

    /**
     * The "pocketconn" folder on external storage, where the Agents file and the per-port script
     * and data folders live.
     */
    File root;

    /**
     * AppSettings fields are static and outlive a test in the same JVM, so each test starts from
     * these values. Port "1" points the Local Demo at folder "Port 1". Text size 20 is the base
     * the zoom test counts from, and a cap of 2000 cells leaves normal pages whole.
     */
    @Before
    public void reset() {
        AppSettings.host = "";
        AppSettings.port = "1";
        AppSettings.agentName = "Local Demo";
        AppSettings.textSize = AppSettings.defaultTextSize = 20f;
        AppSettings.maxCellCount = 2000;
        AppSettings.header1Style = "6"; AppSettings.header2Style = "4"; AppSettings.header3Style = "0";
        AppSettings.text1Style = "3"; AppSettings.text2Style = "5";
        AppSettings.username = AppSettings.password = "";
        AppSettings.refreshNeeded = AppSettings.connectPending = AppSettings.exitRequested = AppSettings.returningHome = false;
        root = new File(Environment.getExternalStorageDirectory(), "pocketconn");
    }

    /**
     * setup() runs create, start, resume and visible, so the page's views exist when the activity
     * is returned.
     */
    static ActivityController<PCListActivity> build(Intent intent) {
        return Robolectric.buildActivity(PCListActivity.class, intent).setup();
    }

    /**
     * A null request leaves out the "Request" extra entirely.
     */
    static Intent intent(String page, String request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PCListActivity.class).putExtra("Page", page);
        return request == null ? intent : intent.putExtra("Request", request);
    }

    static PCListActivity open(String page) {
        return build(intent(page, null)).get();
    }

    /**
     * started() gives null when nothing was started, so this assertion fails plainly instead of
     * building a page from no intent.
     */
    static PCListActivity open(Intent intent) {
        assertNotNull("a page was opened", intent);
        return build(intent).get();
    }

    // The cell of 1-based row and 0-based column; column -1 is the KPI cell
    static EditText cell(Activity a, int row, int col) {
        // Cell ids are row * 10000 + col + 2. Row 2 column 0 is 20002, row 3 column 1 is 30003,
        // and row 2's KPI cell is 20001. A cell that was never built gives null.
        return (EditText) a.findViewById(row * 10000 + col + 2);
    }

    /**
     * Takes the next recorded started intent off Robolectric's list, or null when none is left, so
     * each call sees one navigation once.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static JSONObject pageOf(Intent intent) throws Exception {
        return new JSONObject(intent.getStringExtra("Page"));
    }

    /**
     * Idles the main looper so pending dialog work runs, then returns the latest dialog shown in
     * the test, or null.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Searches the button bar (BtnGraph's parent), then the first child of the form action area
     * with id 10000000. A page without that area has its bar searched twice. Every child is cast
     * to Button, and a label that matches nothing fails the test.
     */
    static void click(Activity a, String text) {
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.BtnGraph).getParent();
        ViewGroup actions = (ViewGroup) a.findViewById(10000000);
        for (ViewGroup group : new ViewGroup[] {bar, actions == null ? bar : (ViewGroup) actions.getChildAt(0)}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (text.equals(((Button) group.getChildAt(i)).getText().toString())) {
                    group.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Idling after the click lets work posted by the dialog's listener finish before the test
     * checks its effects.
     */
    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the drawable resource the background was created from, so style checks can compare
     * resource ids.
     */
    static int drawable(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * A null typeface counts as not bold.
     */
    static boolean bold(TextView v) {
        return v.getTypeface() != null && (v.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    // ---- 1. Rendering

    @Test
    public void pageRendersTitleCellsKpiAlignmentPagingButtonsAndTrialToast() throws Exception {
        // The Arrow set shows "S" for KPI 1, "W" for KPI 3 and a space for KPI 0. An empty value
        // shows as a single space. "abc" aligns left, while "1,234.50" and "-5%" align right. Row
        // 2 (Style 3, Grid No) gets nogridstyle2odd_list and unstyled row 3 gets
        // gridstyle2odd_list. Trial Yes brings up the "Trial Version" toast.
        PCListActivity a = open("{Title:'Sales',Subtitle:'Q1',KPISet:'Arrow',Next:'Yes',Previous:'Yes',Trial:'Yes',Rows:["
                + "{Values:['Name','Amount'],KPI:'0'},"
                + "{Values:['abc','1,234.50'],Style:'3',Grid:'No',KPI:'1'},"
                + "{Values:['','-5%'],KPI:'3'}]}");
        assertEquals("Sales", ((TextView) a.findViewById(R.id.TxtTitle)).getText().toString());
        assertEquals("Q1", ((TextView) a.findViewById(R.id.TxtSubtitle)).getText().toString());
        assertEquals("abc", cell(a, 2, 0).getText().toString());
        assertEquals(" ", cell(a, 3, 0).getText().toString());
        assertEquals(Gravity.LEFT, cell(a, 2, 0).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, cell(a, 2, 1).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, cell(a, 3, 1).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, cell(a, 3, 0).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.nogridstyle2odd_list, drawable(cell(a, 2, 0)));
        assertEquals(R.drawable.gridstyle2odd_list, drawable(cell(a, 3, 0)));
        assertEquals("S", cell(a, 2, -1).getText().toString());
        assertEquals("W", cell(a, 3, -1).getText().toString());
        assertEquals(" ", cell(a, 1, -1).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.BtnNext).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.BtnPrevious).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Trial Version", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // A page without Title, Subtitle, Next or Previous shows "Pocket Conn" and "Tap to Select"
        // and sets both paging buttons to GONE.
        PCListActivity plain = open("{Rows:[{Values:['x']}]}");
        assertEquals(View.GONE, plain.findViewById(R.id.BtnNext).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.BtnPrevious).getVisibility());
        assertEquals("Pocket Conn", ((TextView) plain.findViewById(R.id.TxtTitle)).getText().toString());
        assertEquals("Tap to Select", ((TextView) plain.findViewById(R.id.TxtSubtitle)).getText().toString());
    }

    @Test
    public void stylesZeroToNineAndNoneWithAndWithoutGridOnListsAndForms() {
        // Each table is indexed by style / 2: styles 0 and 1 map to style1odd, 2 and 3 to
        // style2odd, 4 and 5 to style3odd, 6 and 7 to style1even, 8 and 9 to style2even. Lists use
        // the _list drawables, forms the plain ones.
        int[] list = {R.drawable.gridstyle1odd_list, R.drawable.gridstyle2odd_list, R.drawable.gridstyle3odd_list,
                R.drawable.gridstyle1even_list, R.drawable.gridstyle2even_list};
        int[] listNoGrid = {R.drawable.nogridstyle1odd_list, R.drawable.nogridstyle2odd_list, R.drawable.nogridstyle3odd_list,
                R.drawable.nogridstyle1even_list, R.drawable.nogridstyle2even_list};
        int[] form = {R.drawable.gridstyle1odd, R.drawable.gridstyle2odd, R.drawable.gridstyle3odd,
                R.drawable.gridstyle1even, R.drawable.gridstyle2even};
        int[] formNoGrid = {R.drawable.nogridstyle1odd, R.drawable.nogridstyle2odd, R.drawable.nogridstyle3odd,
                R.drawable.nogridstyle1even, R.drawable.nogridstyle2even};
        for (boolean isForm : new boolean[] {false, true}) {
            // Row 1 is the header. Style s adds a grid row at 2 + 2s and a no-grid row at 3 + 2s,
            // so style 9 sits on rows 20 and 21 and the closing row is 22.
            StringBuilder page = new StringBuilder(isForm ? "{Type:'Form',Rows:[{Values:['h']}" : "{Rows:[{Values:['h']}");
            for (int s = 0; s <= 9; s++) {
                page.append(",{Values:['v'],Style:'" + s + "'},{Values:['v'],Style:'" + s + "',Grid:'no'}");
            }
            // Grid 'no' and Grid 'FALSE' both turn the grid off, so the value is matched without
            // regard to case.
            PCListActivity a = open(page.append(",{Values:['v'],Grid:'FALSE'}]}").toString());
            for (int s = 0; s <= 9; s++) {
                EditText grid = cell(a, 2 + 2 * s, 0), noGrid = cell(a, 3 + 2 * s, 0);
                assertEquals("style " + s, (isForm ? form : list)[s / 2], drawable(grid));
                assertEquals("style " + s, (isForm ? formNoGrid : listNoGrid)[s / 2], drawable(noGrid));
                // Even styles are bold and odd styles are not.
                assertEquals("style " + s, s % 2 == 0, bold(grid));
                // Text is white for styles 0 and 1 and black for the rest, except style 7 on a
                // form, which is 0xFFD3D3D3.
                int color = s < 2 ? Color.WHITE : (s == 7 && isForm ? 0xFFD3D3D3 : Color.BLACK);
                assertEquals("style " + s, color, grid.getCurrentTextColor());
            }
            // The header row takes style1even and bold on both page types.
            assertEquals(isForm ? R.drawable.gridstyle1even : R.drawable.gridstyle1even_list, drawable(cell(a, 1, 0)));
            assertTrue(bold(cell(a, 1, 0)));
            // Row 22 has no Style, so it gets the default without grid: style2odd on a list,
            // style1odd on a form.
            assertEquals(isForm ? R.drawable.nogridstyle1odd : R.drawable.nogridstyle2odd_list, drawable(cell(a, 22, 0)));
        }
    }

    @Test
    public void formLocksHeaderRowsLeavesValueRowsEditableAndAddsItsActionButtons() {
        // On a form, odd rows are labels that can't take focus and the even row under each holds
        // its editable value. No cell is clickable. The form shows "Tap to Update", disables zoom
        // out, and puts one button per ActionN in the first child of view 10000000. The weight sum
        // equals the button count, here 3.
        PCListActivity a = open("{Type:'Form',Action1:'Test',Action2:'Save',Action3:'Delete',Rows:["
                + "{Values:['Name']},{Values:['Sales']},{Values:['Host']},{Values:['dbhost']}]}");
        assertEquals("Tap to Update", ((TextView) a.findViewById(R.id.TxtSubtitle)).getText().toString());
        for (int row = 1; row <= 4; row++) {
            assertEquals("row " + row, row % 2 == 0, cell(a, row, 0).isFocusable());
            assertFalse(cell(a, row, 0).isClickable());
        }
        assertFalse(a.findViewById(R.id.BtnZoomOut).isClickable());
        LinearLayout actions = (LinearLayout) ((ViewGroup) a.findViewById(10000000)).getChildAt(0);
        assertEquals(3, actions.getChildCount());
        assertEquals("Save", ((Button) actions.getChildAt(1)).getText().toString());
        assertEquals(3f, actions.getWeightSum(), 0f);
    }

    @Test
    public void pageOverTheElementCapIsTruncatedWithAWarningAndAnUnreadablePageShowsTheError() {
        // Four rows of two cells make 8 against a cap of 5. The page warns and builds only rows 1
        // and 2, so row 2 column 1 exists but row 3's base id 30000 does not.
        AppSettings.maxCellCount = 5;
        PCListActivity a = open("{Rows:[{Values:['a','b']},{Values:['c','d']},{Values:['e','f']},{Values:['g','h']}]}");
        assertEquals("Agent reply exceeds maximum element count of 5\nDisplaying truncated reply", message(dialog()));
        assertNotNull(cell(a, 2, 1));
        assertNull(a.findViewById(30000));
        // Restored before the next page opens, since that page reads the cap too.
        AppSettings.maxCellCount = 2000;

        // Values given as a string instead of an array makes onCreate fail. The error is reported
        // in a dialog, and the progress bar is still hidden.
        a = open("{Rows:[{Values:'not a list'}]}");
        assertTrue(message(dialog()).startsWith("Something unexpected has happened onCreate\nError: "));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void kpiIconSetsGiveTheirGlyphsAndColours() {
        PCListActivity a = open("{Rows:[{Values:['x']}]}");
        // Each string lists the glyphs for KPI 1 to 3 in order. KPI 4 shows "!" in KPI 1's colour,
        // KPI 0 and empty show a space, and an unknown set leaves the text empty. Fresh EditTexts
        // are passed in, so the page's own cells are untouched.
        String[][] sets = {{"circle", "444"}, {"square", "333"}, {"check", "xDz"}, {"arrow", "SDW"},
                {"flame", "iDb"}, {"thumb", "%D^"}, {"smile", "JFA"}};
        int[] colours = {0xFF2E8B2E, 0xFF7B2FA0, 0xFFE07B00};
        for (String[] set : sets) {
            for (int v = 1; v <= 4; v++) {
                EditText icon = a.applyKpiIcon(new EditText(a), "" + v, set[0]);
                assertEquals(set[0] + v, v == 4 ? "!" : set[1].substring(v - 1, v), icon.getText().toString());
                assertEquals(set[0] + v, colours[v == 4 ? 0 : v - 1], icon.getCurrentTextColor());
            }
            assertEquals(" ", a.applyKpiIcon(new EditText(a), "0", set[0]).getText().toString());
            assertEquals(" ", a.applyKpiIcon(new EditText(a), "", set[0]).getText().toString());
        }
        assertEquals("", a.applyKpiIcon(new EditText(a), "1", "unknown").getText().toString());
    }

    // ---- 2. Rotate, zoom, home, exit

    @Test
    public void rotateReopensThePageRotatedAndBack() throws Exception {
        // The request uses unquoted keys and single quotes; the page sends it on as strict JSON.
        String request = "{PConnMsgID:'m1',PConnService:'Demo'}";
        PCListActivity a = build(intent("{Rows:[{Values:['Name','Amount'],KPI:'0'},{Values:['abc','12'],KPI:'1'}]}", request)).get();
        // Rotate finishes this page and starts it again with Rotate "Yes" in the page and the same
        // request.
        a.findViewById(R.id.BtnRotate).performClick();
        Intent rotated = started(a);
        assertTrue(a.isFinishing());
        assertEquals("Yes", pageOf(rotated).getString("Rotate"));
        // Turns the expected request into strict JSON. Single quotes become double and each word
        // before a colon is quoted, so {PConnMsgID:'m1',…} becomes {"PConnMsgID":"m1",…}.
        assertEquals(request.replace("'", "\"").replaceAll("(\\w+):", "\"$1\":"), rotated.getStringExtra("Request"));
        a = open(rotated);
        // Rotated, each column becomes a row. View 11 holds the "Amount" header and its value
        // "12", and view 1 holds the first column's two cells.
        ViewGroup amountRow = (ViewGroup) a.findViewById(11);
        assertEquals("Amount", ((TextView) amountRow.getChildAt(0)).getText().toString());
        assertEquals("12", ((TextView) amountRow.getChildAt(1)).getText().toString());
        assertEquals(2, ((ViewGroup) a.findViewById(1)).getChildCount());
        // a rotated value cell keeps its column's id, apart from the row's KPI cell
        assertEquals("abc", cell(a, 2, 0).getText().toString());
        // Rotating again restores the normal layout, with "Amount" at row 1 column 1 and "12"
        // below it.
        a.findViewById(R.id.BtnRotate).performClick();
        a = open(started(a));
        assertEquals("Amount", cell(a, 1, 1).getText().toString());
        assertEquals("12", cell(a, 2, 1).getText().toString());
    }

    @Test
    public void zoomChangesEveryCellAndTheSizeIsKeptForOtherPagesAndThePreference() {
        String page = "{Rows:[{Values:['Name'],KPI:'0'},{Values:['abc'],KPI:'1'}]}";
        // This page is built before zooming, to show that it picks up the new size when it
        // resumes.
        ActivityController<PCListActivity> other = build(intent(page, null));
        PCListActivity a = open(page);
        a.findViewById(R.id.BtnZoomIn).performClick();
        a.findViewById(R.id.BtnZoomIn).performClick();
        a.findViewById(R.id.BtnZoomOut).performClick();
        // From 20, two zoom-ins and one zoom-out leave 22. The size applies to value cells and KPI
        // cells alike.
        assertEquals(22f, AppSettings.textSize, 0.001f);
        assertEquals(22f, cell(a, 2, 0).getTextSize(), 0.001f);
        assertEquals(22f, cell(a, 2, -1).getTextSize(), 0.001f);
        // On resume, the other page applies the shared AppSettings.textSize to its cells.
        other.pause().resume();
        assertEquals(22f, cell(other.get(), 1, 0).getTextSize(), 0.001f);
        other.pause().stop();
        // Once the other page has stopped, the "Text Size" preference holds 22.
        assertEquals(22f, a.getSharedPreferences("PocketConnPreferences", 0).getFloat("Text Size", 0f), 0.001f);
        // Menu item 4 puts back defaultTextSize, 20, on every cell including the KPI column.
        shadowOf(a).clickMenuItem(4);
        assertEquals(20f, AppSettings.textSize, 0f);
        assertEquals(20f, cell(a, 1, 0).getTextSize(), 0f);
        assertEquals(20f, cell(a, 2, -1).getTextSize(), 0f);
    }

    @Test
    public void homeClosesThePagesAboveTheRootAndExitClosesThemAll() {
        // Three stacked pages. Only rootPage keeps Robolectric's default task-root flag; the other
        // two are marked as not root.
        ActivityController<PCListActivity> rootPage = build(intent("{Rows:[]}", null));
        ActivityController<PCListActivity> middle = build(intent("{Rows:[]}", null));
        PCListActivity top = open("{Rows:[]}");
        shadowOf(middle.get()).setIsTaskRoot(false);
        shadowOf(top).setIsTaskRoot(false);
        // Exit on the task root leaves it open, while Exit on a page above it finishes that page.
        rootPage.get().findViewById(R.id.BtnExit).performClick();
        assertFalse(rootPage.get().isFinishing());
        top.findViewById(R.id.BtnExit).performClick();
        assertTrue(top.isFinishing());
        // While returning home, the middle page finishes on resume. The root stays open and ends
        // the return by clearing returningHome.
        middle.pause().resume();
        assertTrue(middle.get().isFinishing());
        rootPage.pause().resume();
        assertFalse(rootPage.get().isFinishing());
        assertFalse(AppSettings.returningHome);

        middle = build(intent("{Rows:[]}", null));
        top = open("{Rows:[]}");
        shadowOf(middle.get()).setIsTaskRoot(false);
        shadowOf(top).setIsTaskRoot(false);
        // Menu item 6 exits everything. The top page finishes, exitRequested is set, and the
        // middle page finishes on its next resume.
        shadowOf(top).clickMenuItem(6);
        assertTrue(top.isFinishing());
        assertTrue(AppSettings.exitRequested);
        middle.pause().resume();
        assertTrue(middle.get().isFinishing());
        AppSettings.exitRequested = false;
    }

    // ---- 3. Next, Previous and Refresh on the Local Demo

    @Test
    public void nextPreviousAndRefreshPageThroughAFileScriptOnTheLocalDemo() throws Exception {
        // Port "1" maps to folder "Port 1". The script's "--]" lines give its name, description,
        // publish flag, styles and grid, and its body names the CSV. The CSV has a header and the
        // 40 rows r1 to r40.
        File port = new File(root, "Port 1");
        new File(port, "File Scripts").mkdirs();
        new File(port, "Files").mkdirs();
        Files.write(new File(port, "File Scripts/demo.txt").toPath(),
                "--]Name=Demo\n--]Description=Paging\n--]Publish=Yes\n--]Style=6:3:5\n--]Grid=Yes\ndemo.csv\n".getBytes("UTF-8"));
        StringBuilder csv = new StringBuilder("a,b,c,d\n");
        for (int i = 1; i <= 40; i++) {
            csv.append("r" + i + ",1,2,3\n");
        }
        Files.write(new File(port, "Files/demo.csv").toPath(), csv.toString().getBytes("UTF-8"));
        String request = "{PConnMsgID:'m1',PConnService:'Demo',PConnConnector:'File'}";
        PCListActivity a = build(intent("{Title:'Demo'}", request)).get();
        // the services request of the connect, which reads the script folder
        new MessageHandler().handleMessage(new JSONObject("{PConnMsgID:'m0',PConnService:'PConnGetServices'}"), new StringPair());

        // Refresh finishes the page and restarts it with the same request, as strict JSON, and the
        // agent's reply as the page.
        click(a, "Refresh");
        assertTrue(a.isFinishing());
        Intent first = started(a);
        assertEquals(new JSONObject(request).toString(), first.getStringExtra("Request"));
        // The first page holds the header plus 32 data rows, 33 in all, and no Previous button.
        assertEquals(33, pageOf(first).getJSONArray("Rows").length());
        a = open(first);
        assertEquals("r1", cell(a, 2, 0).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.BtnPrevious).getVisibility());

        // Next resends the request with PConnNext "Yes". The remaining r33 to r40 fill rows 2 to
        // 9, row 10 is never built, and only Previous shows.
        a.findViewById(R.id.BtnNext).performClick();
        assertTrue(a.isFinishing());
        Intent second = started(a);
        assertEquals("Yes", new JSONObject(second.getStringExtra("Request")).getString("PConnNext"));
        a = open(second);
        assertEquals("r33", cell(a, 2, 0).getText().toString());
        assertEquals("r40", cell(a, 9, 0).getText().toString());
        assertNull(cell(a, 10, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.BtnPrevious).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.BtnNext).getVisibility());

        // Previous resends the request without PConnNext, which starts again from r1 and brings
        // Next back.
        a.findViewById(R.id.BtnPrevious).performClick();
        Intent third = started(a);
        assertTrue(a.isFinishing());
        assertFalse(new JSONObject(third.getStringExtra("Request")).has("PConnNext"));
        a = open(third);
        assertEquals("r1", cell(a, 2, 0).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.BtnNext).getVisibility());
    }

    // ---- 4. Agents

    File agents(String lines) throws Exception {
        // The Agents file holds one agent per line as name|host|port; the Local Demo line has an
        // empty host.
        root.mkdirs();
        File file = new File(root, "Agents");
        Files.write(file.toPath(), lines.getBytes("UTF-8"));
        return file;
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    // The agent list opened by the Agents menu of a list page
    static ActivityController<PCListActivity> agentList() {
        // Menu item 5 on a list page starts the agent list, which is opened as its own page.
        PCListActivity a = open("{Rows:[]}");
        shadowOf(a).clickMenuItem(5);
        return build(started(a));
    }

    /**
     * Tapping a row's column 0 cell starts that row's page, which is opened and returned.
     */
    static PCListActivity tapRow(Activity list, int row) {
        cell(list, row, 0).performClick();
        return open(started(list));
    }

    @Test
    public void agentsMenusListTheAgentsWithTheCurrentMarkedAndARowOpensAgentSetup() throws Exception {
        // Menu item 1 on the main screen and the Agents menu of a list page give the same list.
        // The header is row 1, agents start at row 2 and a "New" row comes last. Only the current
        // agent, Local Demo from reset, has the "z" KPI glyph. The setup form holds name, host and
        // port in value rows 2, 4 and 6.
        PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
        agents("Local Demo||1\nSales|dbhost|8182\n");
        shadowOf(main).clickMenuItem(1);
        for (PCListActivity list : new PCListActivity[] {open(started(main)), agentList().get()}) {
            assertEquals("Available Agents", ((TextView) list.findViewById(R.id.TxtTitle)).getText().toString());
            assertEquals("Local Demo", cell(list, 2, 0).getText().toString());
            assertEquals("z", cell(list, 2, -1).getText().toString());
            assertEquals("dbhost", cell(list, 3, 1).getText().toString());
            assertEquals(" ", cell(list, 3, -1).getText().toString());
            assertEquals("New", cell(list, 4, 0).getText().toString());
            PCListActivity form = tapRow(list, 3);
            assertEquals("Agent Setup", ((TextView) form.findViewById(R.id.TxtTitle)).getText().toString());
            assertEquals("Sales", cell(form, 2, 0).getText().toString());
            assertEquals("dbhost", cell(form, 4, 0).getText().toString());
            assertEquals("8182", cell(form, 6, 0).getText().toString());
        }
    }

    @Test
    public void saveAddsOrReplacesTheAgentDeleteRemovesItAndTheListReloads() throws Exception {
        File file = agents("Local Demo||1\nSales|dbhost|8182\n");
        ActivityController<PCListActivity> list = agentList();
        PCListActivity form = tapRow(list.get(), 3);
        // The host is saved trimmed, the dialog is titled with the agent's name, and the agent's
        // line is replaced in place.
        cell(form, 4, 0).setText(" newhost ");
        click(form, "Save");
        AlertDialog saved = dialog();
        assertEquals("Agent successfully saved", message(saved));
        assertEquals("Sales", shadowOf(saved).getTitle().toString());
        assertEquals("Local Demo||1\nSales|newhost|8182\n", text(file));
        // Resuming the list after a save finishes it and restarts it, so it reads the changed
        // file.
        list.pause().resume();
        assertTrue(list.get().isFinishing());
        PCListActivity reloaded = open(started(list.get()));
        assertEquals("newhost", cell(reloaded, 3, 1).getText().toString());

        // The New row opens a form named "New" with the host shown as a space. Saving appends the
        // agent with an empty host, giving "Lab||2".
        form = tapRow(reloaded, 4);
        assertEquals("New", cell(form, 2, 0).getText().toString());
        assertEquals(" ", cell(form, 4, 0).getText().toString());
        cell(form, 2, 0).setText("Lab");
        cell(form, 6, 0).setText("2");
        click(form, "Save");
        assertEquals("Local Demo||1\nSales|newhost|8182\nLab||2\n", text(file));

        // Cleared first, so the final assertion shows that Delete set it. Delete removes the
        // agent's line and finishes the form.
        AppSettings.refreshNeeded = false;
        form = tapRow(reloaded, 3);
        click(form, "Delete");
        assertTrue(form.isFinishing());
        assertEquals("Local Demo||1\nLab||2\n", text(file));
        assertTrue(AppSettings.refreshNeeded);
    }

    @Test
    public void testPingsTheLocalAgentAndConnectLogsInFromTheRoot() throws Exception {
        // An empty agentName means no agent is current. The username "former" should prefill the
        // login dialog.
        agents("Local Demo||1\n");
        AppSettings.agentName = "";
        AppSettings.username = "former";
        ActivityController<PCListActivity> list = agentList();
        PCListActivity form = tapRow(list.get(), 2);
        // The form is not the task root, so after connecting it closes and the list below it
        // carries on.
        shadowOf(form).setIsTaskRoot(false);
        // Test starts a Ping page for this agent, with its name in AgentName and a PConnPing
        // request.
        click(form, "Test");
        Intent ping = started(form);
        assertEquals("Ping", pageOf(ping).getString("Title"));
        assertEquals("Local Demo", ping.getStringExtra("AgentName"));
        assertEquals("PConnPing", new JSONObject(ping.getStringExtra("Request")).getString("PConnService"));

        // Connect shows a login dialog titled with the agent and prefilled with the stored
        // username. OK finishes the form, makes this the current agent and saves it as the "Agent"
        // preference.
        click(form, "Connect");
        AlertDialog login = dialog();
        assertEquals("Connect to Local Demo", shadowOf(login).getTitle().toString());
        EditText user = login.findViewById(R.id.username);
        assertEquals("former", user.getText().toString());
        user.setText("sa");
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        ok(login);
        assertTrue(form.isFinishing());
        assertEquals("Local Demo", AppSettings.agentName);
        assertEquals("Local Demo", form.getSharedPreferences("PocketConnPreferences", 0).getString("Agent", ""));

        // On resume, the list sees the pending connect and clears it. It then finishes and starts
        // an "Agent Services" page whose PConnGetServices request carries the username and
        // password entered.
        list.pause().resume();
        assertFalse(AppSettings.connectPending);
        assertTrue(list.get().isFinishing());
        Intent services = started(list.get());
        assertEquals("Agent Services", pageOf(services).getString("Title"));
        JSONObject request = new JSONObject(services.getStringExtra("Request"));
        assertEquals("PConnGetServices", request.getString("PConnService"));
        assertEquals("sa", request.getString("PConnUsername"));
        assertEquals("pw", request.getString("PConnPassword"));
    }

    // ---- 5. Stats, 6. KPI

    static final String KPI_PAGE = "{KPISet:'Circle',KPIColumn:'2',KPIRed:'10',KPIGreen:'20',Rows:["
            + "{Values:['Name','Amount'],KPI:'0'},{Values:['a','10'],KPI:'1'},{Values:['b','$20'],KPI:'2'},"
            + "{Values:['c','20'],KPI:'3'},{Values:['d','n/a'],KPI:'0'}]}";

    @Test
    public void longPressOnAHeaderCellShowsTheColumnStats() {
        // The Amount column holds 10, $20, 20 and n/a, four distinct texts. "$20" counts as 20 and
        // "n/a" is skipped, so the sum is 50 and the average 50 / 3 = 16.67. The Name column has
        // no numbers, so sum and average are 0.
        PCListActivity a = open(KPI_PAGE);
        assertTrue(cell(a, 1, 1).performLongClick());
        AlertDialog stats = dialog();
        assertEquals("Stats for Amount", shadowOf(stats).getTitle().toString());
        assertEquals("Unique Count: 4\nSum: 50\nAverage: 16.67", message(stats));
        cell(a, 1, 0).performLongClick();
        assertEquals("Unique Count: 4\nSum: 0\nAverage: 0", message(dialog()));
    }

    @Test
    public void longPressOnTheKpiHeaderShowsTheLimitsAndTheKpiMenuChangesEveryIcon() {
        // With Red 10 below Green 20, red is <= 10 and green >= 20. With Red 30 above Green 20 the
        // directions flip. Red 9 keeps the first form, so the limits are compared as numbers,
        // where text order would put "9" after "20".
        PCListActivity a = open(KPI_PAGE);
        cell(a, 1, -1).performLongClick();
        AlertDialog limits = dialog();
        assertEquals("KPI Settings", shadowOf(limits).getTitle().toString());
        assertEquals("Calculated on Amount\nRed    \t <= 10\nYellow\t between 10 and 20\nGreen\t >= 20", message(limits));
        a = open(KPI_PAGE.replace("KPIRed:'10'", "KPIRed:'30'"));
        cell(a, 1, -1).performLongClick();
        assertEquals("Calculated on Amount\nRed    \t >= 30\nYellow\t between 30 and 20\nGreen\t <= 20", message(dialog()));
        cell(open(KPI_PAGE.replace("KPIRed:'10'", "KPIRed:'9'")), 1, -1).performLongClick();
        assertEquals("Calculated on Amount\nRed    \t <= 9\nYellow\t between 9 and 20\nGreen\t >= 20", message(dialog()));

        // a is the Red 30 page. In the Circle set, row 2's KPI 1 shows "4".
        assertEquals("4", cell(a, 2, -1).getText().toString());
        // Menu item 3 opens the KPI set dialog with the page's set checked, even though the page
        // wrote "Circle". Choosing thumb and OK stores "thumb" and redraws every KPI cell.
        shadowOf(a).clickMenuItem(3);
        AlertDialog sets = dialog();
        assertTrue(((RadioButton) sets.findViewById(R.id.radio_setkpiset_circle)).isChecked());
        ((RadioButton) sets.findViewById(R.id.radio_setkpiset_thumb)).setChecked(true);
        ok(sets);
        assertEquals("thumb", a.kpiSet);
        String icons = "";
        for (int row = 1; row <= 5; row++) {
            icons += cell(a, row, -1).getText();
        }
        // Rows with KPIs 0, 1, 2, 3, 0 give a space, thumb's three glyphs, and a space.
        assertEquals(" %D^ ", icons);
    }

    // ---- 7. Long press on a cell

    @Test
    public void longPressOnACellOpensTheIntentForItsContent() {
        PCListActivity a = open("{Rows:[{Values:['h']},{Values:['www.example.com']},{Values:['90210']},"
                + "{Values:['K1A0B1']},{Values:['555-123-4567']},{Values:['someone@example.com']},{Values:['example.com/a']}]}");
        String[][] expected = {{Intent.ACTION_VIEW, "http://www.example.com"}, {Intent.ACTION_VIEW, "geo:0,0?q=90210"},
                {Intent.ACTION_VIEW, "geo:0,0?q=K1A0B1"}, {Intent.ACTION_DIAL, "tel:555-123-4567"}, {Intent.ACTION_SEND, null}};
        for (int row = 2; row <= 6; row++) {
            assertTrue(cell(a, row, 0).performLongClick());
            Intent intent = started(a);
            assertEquals(expected[row - 2][0], intent.getAction());
            assertEquals(expected[row - 2][1], intent.getDataString());
        }
        // The loop already took the send intent, so row 6 is pressed again to read its address and
        // type. None of these presses shows a dialog.
        cell(a, 6, 0).performLongClick();
        Intent mail = started(a);
        assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("text/plain", mail.getType());
        cell(a, 7, 0).performLongClick();
        assertEquals("http://example.com/a", started(a).getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Long press on plain text opens a choice dialog titled with the cell's text. The items are
     * clicked in the given order, then OK applies them.
     */
    static void choose(Activity a, int row, int... items) {
        cell(a, row, 0).performLongClick();
        AlertDialog choices = dialog();
        assertEquals(cell(a, row, 0).getText().toString(), shadowOf(choices).getTitle().toString());
        for (int item : items) {
            shadowOf(choices).clickOnItem(item);
        }
        ok(choices);
    }

    @Test
    public void longPressOnOtherTextCopiesAppendsQuotesOrBracketsToTheClipboard() {
        PCListActivity a = open("{Rows:[{Values:['h']},{Values:['Hello']},{Values:['World']},{Values:['More']}]}");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Outcomes as traced: item 1 alone copies nothing, and items 0 and 2 copy "Hello" in
        // quotes. No items leave the clipboard as it was, and items 1 and 3 add ", [World]" to it.
        // Items 0, 2, 2 replace it with "[More]".
        choose(a, 2, 1);
        assertFalse(clipboard.hasText());
        choose(a, 2, 0, 2);
        assertEquals("\"Hello\"", clipboard.getText().toString());
        choose(a, 3);
        assertEquals("\"Hello\"", clipboard.getText().toString());
        choose(a, 3, 1, 3);
        assertEquals("\"Hello\", [World]", clipboard.getText().toString());
        choose(a, 4, 0, 2, 2);
        assertEquals("[More]", clipboard.getText().toString());
    }
}
