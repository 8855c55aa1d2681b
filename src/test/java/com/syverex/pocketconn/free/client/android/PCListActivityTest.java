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

    File root;

    @Before
    public void reset() {
        AppSettings.host = "";
        AppSettings.port = "1";
        AppSettings.agentName = "Local Demo";
        AppSettings.textSize = AppSettings.defaultTextSize = 20f;
        AppSettings.pollDelay = 2000;
        AppSettings.header1Style = "6"; AppSettings.header2Style = "4"; AppSettings.header3Style = "0";
        AppSettings.text1Style = "3"; AppSettings.text2Style = "5";
        AppSettings.username = AppSettings.password = "";
        AppSettings.refreshNeeded = AppSettings.connectPending = AppSettings.exitRequested = AppSettings.keepAlive = false;
        root = new File(Environment.getExternalStorageDirectory(), "pocketconn");
    }

    static ActivityController<PCListActivity> build(Intent intent) {
        return Robolectric.buildActivity(PCListActivity.class, intent).setup();
    }

    static Intent intent(String page, String request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PCListActivity.class).putExtra("Page", page);
        return request == null ? intent : intent.putExtra("Request", request);
    }

    static PCListActivity open(String page) {
        return build(intent(page, null)).get();
    }

    static PCListActivity open(Intent intent) {
        assertNotNull("a page was opened", intent);
        return build(intent).get();
    }

    // The cell of 1-based row and 0-based column; column -1 is the KPI cell
    static EditText cell(Activity a, int row, int col) {
        return (EditText) a.findViewById(row * 10000 + col + 2);
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static JSONObject pageOf(Intent intent) throws Exception {
        return new JSONObject(intent.getStringExtra("Page"));
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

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

    static int drawable(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static boolean bold(TextView v) {
        return v.getTypeface() != null && (v.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    // ---- 1. Rendering

    @Test
    public void pageRendersTitleCellsKpiAlignmentPagingButtonsAndTrialToast() throws Exception {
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

        PCListActivity plain = open("{Rows:[{Values:['x']}]}");
        assertEquals(View.GONE, plain.findViewById(R.id.BtnNext).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.BtnPrevious).getVisibility());
        assertEquals("Pocket Conn", ((TextView) plain.findViewById(R.id.TxtTitle)).getText().toString());
        assertEquals("Tap to Select", ((TextView) plain.findViewById(R.id.TxtSubtitle)).getText().toString());
    }

    @Test
    public void stylesZeroToNineAndNoneWithAndWithoutGridOnListsAndForms() {
        int[] list = {R.drawable.gridstyle1odd_list, R.drawable.gridstyle2odd_list, R.drawable.gridstyle3odd_list,
                R.drawable.gridstyle1even_list, R.drawable.gridstyle2even_list};
        int[] listNoGrid = {R.drawable.nogridstyle1odd_list, R.drawable.nogridstyle2odd_list, R.drawable.nogridstyle3odd_list,
                R.drawable.nogridstyle1even_list, R.drawable.nogridstyle2even_list};
        int[] form = {R.drawable.gridstyle1odd, R.drawable.gridstyle2odd, R.drawable.gridstyle3odd,
                R.drawable.gridstyle1even, R.drawable.gridstyle2even};
        int[] formNoGrid = {R.drawable.nogridstyle1odd, R.drawable.nogridstyle2odd, R.drawable.nogridstyle3odd,
                R.drawable.nogridstyle1even, R.drawable.nogridstyle2even};
        for (boolean isForm : new boolean[] {false, true}) {
            StringBuilder page = new StringBuilder(isForm ? "{Type:'Form',Rows:[{Values:['h']}" : "{Rows:[{Values:['h']}");
            for (int s = 0; s <= 9; s++) {
                page.append(",{Values:['v'],Style:'" + s + "'},{Values:['v'],Style:'" + s + "',Grid:'no'}");
            }
            PCListActivity a = open(page.append(",{Values:['v'],Grid:'FALSE'}]}").toString());
            for (int s = 0; s <= 9; s++) {
                EditText grid = cell(a, 2 + 2 * s, 0), noGrid = cell(a, 3 + 2 * s, 0);
                assertEquals("style " + s, (isForm ? form : list)[s / 2], drawable(grid));
                assertEquals("style " + s, (isForm ? formNoGrid : listNoGrid)[s / 2], drawable(noGrid));
                assertEquals("style " + s, s % 2 == 0, bold(grid));
                int color = s < 2 ? Color.WHITE : (s == 7 && isForm ? 0xFFD3D3D3 : Color.BLACK);
                assertEquals("style " + s, color, grid.getCurrentTextColor());
            }
            assertEquals(isForm ? R.drawable.gridstyle1even : R.drawable.gridstyle1even_list, drawable(cell(a, 1, 0)));
            assertTrue(bold(cell(a, 1, 0)));
            assertEquals(isForm ? R.drawable.nogridstyle1odd : R.drawable.nogridstyle2odd_list, drawable(cell(a, 22, 0)));
        }
    }

    @Test
    public void formLocksHeaderRowsLeavesValueRowsEditableAndAddsItsActionButtons() {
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
        AppSettings.pollDelay = 5;
        PCListActivity a = open("{Rows:[{Values:['a','b']},{Values:['c','d']},{Values:['e','f']},{Values:['g','h']}]}");
        assertEquals("Agent reply exceeds maximum element count of 5\nDisplaying truncated reply", message(dialog()));
        assertNotNull(cell(a, 2, 1));
        assertNull(a.findViewById(30000));
        AppSettings.pollDelay = 2000;

        a = open("{Rows:[{Values:'not a list'}]}");
        assertTrue(message(dialog()).startsWith("Something unexpected has happened onCreate\nError: "));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void kpiIconSetsGiveTheirGlyphsAndColours() {
        PCListActivity a = open("{Rows:[{Values:['x']}]}");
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
}
