package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    static final String ROWS = "'Rows':[{'Values':['Region','Sales','Units']},{'Values':['East','10','1']},"
            + "{'Values':['West','$1,200','2']},{'Values':['East','20','3']}]";

    @Before
    public void setUp() {
        AppSettings.host = "";
        AppSettings.port = "1";
        AppSettings.agentName = "Local Demo";
        AppSettings.displayWidth = 480;
    }

    static PCListActivity open(String keys) {
        Intent intent = new Intent().putExtra("Page", ("{'Title':'Sales'," + keys + "}").replace('\'', '"'));
        return Robolectric.buildActivity(PCListActivity.class, intent).setup().get();
    }

    static AlertDialog choose(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String header(PCListActivity activity, int column) {
        return ((EditText) activity.findViewById(10001 + column)).getText().toString();
    }

    static void tapHeader(PCListActivity activity, int column, int item) {
        activity.findViewById(10001 + column).performClick();
        choose(item);
    }

    /** Taps Graph; returns GraphTitle, GraphData, GraphOptions of the started activity, or null. */
    static String[] graph(PCListActivity activity) {
        activity.findViewById(R.id.BtnGraph).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(PCGraphActivity.class.getName(), started.getComponent().getClassName());
        return new String[] {started.getStringExtra("GraphTitle"), started.getStringExtra("GraphData"),
                started.getStringExtra("GraphOptions")};
    }

    @Test
    public void headerTapsChooseTheAxesAndGateTheGraphButton() {
        PCListActivity activity = open(ROWS);
        assertFalse(activity.findViewById(R.id.BtnGraph).isClickable());

        tapHeader(activity, 1, 0);
        assertEquals("Region x", header(activity, 1));
        assertTrue(activity.findViewById(R.id.BtnGraph).isClickable());

        tapHeader(activity, 2, 1);
        tapHeader(activity, 3, 0);
        assertEquals("Region", header(activity, 1));
        assertEquals("Sales y", header(activity, 2));
        assertEquals("Units x", header(activity, 3));
        assertEquals(3, activity.graphX);
        assertEquals(2, activity.graphY);

        // OK on the preselected choice keeps the mark
        tapHeader(activity, 3, -1);
        assertEquals("Units x", header(activity, 3));

        tapHeader(activity, 3, 2);
        assertEquals("Units", header(activity, 3));
        assertEquals(0, activity.graphX);
        assertFalse(activity.findViewById(R.id.BtnGraph).isClickable());
    }

    @Test
    public void menuDialogsSetTypeAndCalculation() {
        PCListActivity activity = open("'GraphX':'1'," + ROWS);
        shadowOf(activity).clickMenuItem(1);
        choose(3);
        assertEquals("pie", activity.graphType);
        shadowOf(activity).clickMenuItem(1);
        choose(-1);
        assertEquals("pie", activity.graphType);

        // Without a y axis only Count is offered
        shadowOf(activity).clickMenuItem(2);
        assertEquals(1, choose(0).getListView().getAdapter().getCount());
        assertEquals("count", activity.graphCalc);

        activity = open("'GraphX':'1','GraphY':'2'," + ROWS);
        shadowOf(activity).clickMenuItem(2);
        AlertDialog dialog = choose(2);
        assertEquals("Average", dialog.getListView().getAdapter().getItem(2));
        assertEquals("avg", activity.graphCalc);
        shadowOf(activity).clickMenuItem(2);
        choose(-1);
        assertEquals("avg", activity.graphCalc);
    }

    @Test
    public void graphButtonStartsTheGraphWithDataOptionsTitleAndCss() throws Exception {
        String[] bar = graph(open("'GraphX':'1','GraphY':'2','GraphType':'Bar','GraphCalc':'Sum'," + ROWS));
        assertEquals("Sum of Sales by Region", bar[0]);
        assertEquals("[{\"label\":\"East\",\"data\":[[1,30]]},{\"label\":\"West\",\"data\":[[2,1200]]}]", bar[1]);
        assertEquals("{\"bars\":{\"show\":true,\"barWidth\":0.5,\"align\":\"center\",\"fill\":1},"
                + "\"xaxis\":{\"ticks\":[[0,\"\"],[1,\"East\"],[2,\"West\"]],\"color\":\"#001776\",\"tickLength\":0},"
                + "\"yaxis\":{\"tickLength\":0,\"color\":\"#001776\"},\"legend\":{\"show\":false}}", bar[2]);
        String css = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "pocketconn/pcgraph.css").toPath()), "UTF-8");
        assertTrue(css, css.contains("#GraphFrame {\n    width:auto;\n    height:480px;\n}"));

        String[] hbar = graph(open("'GraphX':'1','GraphY':'2','GraphType':'HBar','GraphCalc':'Avg'," + ROWS));
        assertEquals("Average Sales by Region", hbar[0]);
        assertEquals("[{\"label\":\"East\",\"data\":[[15,1]]},{\"label\":\"West\",\"data\":[[1200,2]]}]", hbar[1]);
        assertTrue(hbar[2], hbar[2].contains("\"bars\":{\"show\":true,\"barWidth\":0.5,\"align\":\"center\",\"horizontal\":true,\"fill\":1},"
                + "\"xaxis\":{\"tickLength\":0,\"color\":\"#001776\"},\"yaxis\":{\"ticks\":[[\"\",0],[1,\"East\"],[2,\"West\"]]"));

        // Without a y axis the calculation falls back to count
        String[] line = graph(open("'GraphX':'1','GraphType':'Line','GraphCalc':'Sum'," + ROWS));
        assertEquals("Count by Region", line[0]);
        assertEquals("[{\"data\":[[1,2],[2,1]],\"color\":\"#00CC00\"}]", line[1]);
        assertTrue(line[2], line[2].startsWith("{\"lines\":{\"show\":true},\"shadowSize\":0,\"xaxis\":{\"ticks\""));

        String[] pie = graph(open("'GraphX':'1','GraphY':'2','GraphType':'Pie','GraphCalc':'Sum'," + ROWS));
        assertEquals("[{\"data\":30,\"label\":\"East\"},{\"data\":1200,\"label\":\"West\"}]", pie[1]);
        assertEquals("{\"series\":{\"pie\":{\"show\":true}},\"legend\":{\"show\":false}}", pie[2]);
    }

    @Test
    public void aScriptsAverageCalculationGraphsTheAveragesAndTicksAverage() throws Exception {
        File port = new File(Environment.getExternalStorageDirectory(), "pocketconn/Port 1");
        new File(port, "Files").mkdirs();
        new File(port, "File Scripts").mkdirs();
        Files.write(new File(port, "File Scripts/qty.txt").toPath(), ("--]Name=Qty\n--]Publish=Yes\n--]GraphX=1\n--]GraphY=2\n"
                + "--]GraphType=Bar\n--]GraphCalc=Average\nqty.csv\n").getBytes("UTF-8"));
        Files.write(new File(port, "Files/qty.csv").toPath(), "Customer,Qty\nAcme,10\nBeta,4\nAcme,4\nZeta,8\nZeta,0\n".getBytes("UTF-8"));
        PCListActivity page = LocalDemoTest.tap(LocalDemoTest.connect(), "Qty");
        assertEquals("[{\"label\":\"Acme\",\"data\":[[1,7]]},{\"label\":\"Beta\",\"data\":[[2,4]]},"
                + "{\"label\":\"Zeta\",\"data\":[[3,4]]}]", graph(page)[1]);
        shadowOf(page).clickMenuItem(2);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void graphButtonOnAPivotPageGraphsEachRowAsASeries() {
        String pivot = "'GraphX':'1','Pivot':'2','Rows':[{'Values':['Region','Q1','Q2']},"
                + "{'Values':['East','10','$5']},{'Values':['West',' ','7%']}],'GraphType':";
        String[] bar = graph(open(pivot + "'Bar'"));
        assertEquals("Summary for Region", bar[0]);
        assertEquals("[{\"label\":\"East\",\"data\":[[1,\"10\"],[2,\"5\"]]},{\"label\":\"West\",\"data\":[[1,0],[2,\"7\"]]}]", bar[1]);
        assertEquals("{\"bars\":{\"show\":true,\"barWidth\":0.5,\"align\":\"center\"},"
                + "\"xaxis\":{\"ticks\":[[0,\"\"],[1,\"Q1\"],[2,\"Q2\"]],\"color\":\"#001776\",\"tickLength\":0},"
                + "\"yaxis\":{\"tickLength\":0,\"color\":\"#001776\"}}", bar[2]);
        assertTrue(graph(open(pivot + "'HBar'"))[1].startsWith("[{\"label\":\"East\",\"data\":[[\"10\",1],[\"5\",2]]}"));
        assertEquals(bar[1], graph(open(pivot + "'Line'"))[1]);
        // pie charts are not drawn for pivot pages
        assertNull(graph(open(pivot + "'Pie'")));
    }

    @Test
    public void graphActivityLoadsThePageWithTheBridge() throws Exception {
        Intent intent = new Intent().putExtra("GraphData", "[[1,2]]").putExtra("GraphOptions", "{}")
                .putExtra("GraphTitle", "Count by Region");
        PCGraphActivity activity = Robolectric.buildActivity(PCGraphActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/flot/pcgraph.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        GraphLoader handler = (GraphLoader) shadowOf(webView).getJavascriptInterface("GraphHandler");
        assertEquals("Count by Region", handler.GetGraphTitle());
        handler.LoadGraph();
        assertEquals("javascript:PlotGraph([[1,2]],{})", shadowOf(webView).getLastLoadedUrl());

        // the page and the flot and jQuery files it loads are packaged from the npm packages
        for (String asset : new String[] {"pcgraph.html", "jquery.min.js", "jquery.flot.js", "jquery.flot.pie.js"}) {
            try (InputStream in = activity.getAssets().open("flot/" + asset)) {
                assertTrue(asset, in.read() > 0);
            }
        }
    }
}
