package com.syverex.pocketconn.free.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.common.PConnMsgResource;
import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.LinkedList;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;

import org.restlet.Client;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.resource.ClientResource;

/**
 * Renders one agent reply page as a table of editable cells and drives paging, rotation, zoom,
 * graphs and agent management from it. Each page is shown by its own instance of this activity,
 * opened through an Intent that carries the page and the request that produced it as strings in
 * the "Page" and "Request" extras.
 */
public class PCListActivity extends Activity {

	PConnMsgResource resource; 		// Restlet resource
	JSONObject page; 					// Reply from Agent to be rendered
	JSONObject pendingPage; 			// Page or message being built
	JSONObject agentConfig; 			// Agent details, requests and replies

	private JSONObject request; 		// Previous request to Agent, used when sending next and previous page of data

	// PConnMsg objects used within this class, once off objects
	PConnMsg replyMsg = new PConnMsg();
	PConnMsg requestMsg = new PConnMsg();

	/**
	 * When true, this activity finishes once the pages of the reply to its request are opened, so
	 * they replace it.
	 */
	Boolean finishAfterReply = false;

	private LinkedList <Integer> elementIds = new LinkedList<Integer>(); // List of elements generated and added to this layout, used for ZoomIn and ZoomOut

	/**
	 * Lowercase graph type: bar, hbar, line or pie. onCreate lowercases the page's GraphType
	 * before storing it.
	 */
	String graphType = "bar";

	/**
	 * Lowercase calculation: count, sum or avg.
	 */
	String graphCalc = "sum";

	/**
	 * 1-based column numbers for the graph axes; 0 means unset.
	 */
	int graphX = 0;
	int graphY = 0;

	String kpiSet = "Circle";
	String kpiRed = "";
	String kpiGreen = "";
	Integer kpiColumn = 0;

	/**
	 * Set by computePivot: the total of the numeric labels and their average.
	 */
	double pivotSum = 0.0;
	double pivotAverage = 0.0;

	/**
	 * Holds SettingsHolder entries built by computePivot, one per distinct label.
	 */
	LinkedList pivotRows;

	int pivotColumn = 0; // If this is set to non-zero then a pivot action will take place with the field in this column

	/**
	 * Set when the page carries a "Trial" key.
	 */
	Boolean trial = false;
	private Boolean isForm = false;

	Boolean rotated = false; // If true, swap columns for rows

	/**
	 * Header and data cells get different listeners, set per cell in onCreate, and forms get none.
	 */
	private View.OnClickListener cellClickListener = new ListRowClickListener(this);
	private View.OnLongClickListener cellLongClickListener = new ContentActionListener(this);
	private View.OnClickListener headerClickListener = new AxisClickListener(this);
	private View.OnLongClickListener headerLongClickListener = new StatsLongClickListener(this);
	private View.OnLongClickListener kpiLongClickListener = new KpiLongClickListener(this);

	private View.OnClickListener actionClickListener = new ButtonClickListener(this);


    /**
     * Sets the typeface and picks the grid or no-grid background. A grid value of false selects
     * noGridResource, anything else selects gridResource.
     */
    private EditText applyCellStyle(EditText cell, int type, Boolean grid, int noGridResource, int gridResource){

    	cell.setTypeface(null, type);
    	if (grid == false) {
    		cell.setBackgroundDrawable(getResources().getDrawable(noGridResource));
    	} else {
    		cell.setBackgroundDrawable(getResources().getDrawable(gridResource));
    	}

    	return cell;

    }

    /**
     * This method applys formatting styles to the passed in cell based on a passed in style string
     * @param cell The cell to apply the style values to
     * @param style The style numeric string, empty string signifies that the default style is to
     * be applied
     * @param grid Flag indicating whether the passed in cell should contain a grid or no grid
     * @param row The 1-based row number, row 1 is the header row
     * @param isForm Flag indicating whether the cell belongs to a form page
     * @return The cell passed back out with updated formatting from the style string
     */
	private EditText styleCell(EditText cell, String style, Boolean grid, int row, Boolean isForm) {

		cell.setPadding(5, 3, 5, 3);

		// Styles "0" to "9" choose a background family. Even codes are bold and odd codes normal,
		// and 0 and 1 use white text. Forms and lists use separate drawable sets, the list ones
		// ending in "_list".
		if (isForm == true) {

			cell.setSingleLine(false);

			// Any other code, "12" for example, leaves the cell with only the padding and
			// single-line setting.
			if ("".equals(style) == false) {
				if ("0".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1odd, R.drawable.gridstyle1odd);
					cell.setTextColor(Color.parseColor("#FFFFFF"));
				} else if ("1".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle1odd, R.drawable.gridstyle1odd);
					cell.setTextColor(Color.parseColor("#FFFFFF"));
				} else if ("2".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle2odd, R.drawable.gridstyle2odd);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("3".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle2odd, R.drawable.gridstyle2odd);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("4".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle3odd, R.drawable.gridstyle3odd);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("5".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle3odd, R.drawable.gridstyle3odd);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("6".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1even, R.drawable.gridstyle1even);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("7".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle1even, R.drawable.gridstyle1even);
					cell.setTextColor(getResources().getColor(R.color.LightGray));
				} else if ("8".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle2even, R.drawable.gridstyle2even);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("9".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle2even, R.drawable.gridstyle2even);
					cell.setTextColor(getResources().getColor(R.color.Black));
				}
			} else {
				// Without a style code, row 1 is drawn bold as a header and every other row as
				// normal text.
				if (row == 1) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1odd, R.drawable.gridstyle1even);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle1odd, R.drawable.gridstyle2odd);
					cell.setTextColor(getResources().getColor(R.color.Black));
				}
			}

		} else {

			cell.setSingleLine(false);

			if ("".equals(style) == false) {
				if ("0".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1odd_list, R.drawable.gridstyle1odd_list);
					cell.setTextColor(Color.parseColor("#FFFFFF"));
				} else if ("1".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle1odd_list, R.drawable.gridstyle1odd_list);
					cell.setTextColor(Color.parseColor("#FFFFFF"));
				} else if ("2".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle2odd_list, R.drawable.gridstyle2odd_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("3".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle2odd_list, R.drawable.gridstyle2odd_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("4".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle3odd_list, R.drawable.gridstyle3odd_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("5".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle3odd_list, R.drawable.gridstyle3odd_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("6".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1even_list, R.drawable.gridstyle1even_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("7".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle1even_list, R.drawable.gridstyle1even_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("8".equals(style)) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle2even_list, R.drawable.gridstyle2even_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else if ("9".equals(style)) {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle2even_list, R.drawable.gridstyle2even_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				}
			} else {
				if (row == 1) {
					cell = applyCellStyle(cell, Typeface.BOLD, grid, R.drawable.nogridstyle1even_list, R.drawable.gridstyle1even_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				} else {
					cell = applyCellStyle(cell, Typeface.NORMAL, grid, R.drawable.nogridstyle2odd_list, R.drawable.gridstyle2odd_list);
					cell.setTextColor(getResources().getColor(R.color.Black));
				}
			}

		}

		return cell;

	}

    /**
     * Turns a KPI value into an icon cell. "0" or an empty value gives a blank cell. Values 1 to 3
     * pick a glyph and colour from the named set, and 4 always shows a bold "!" in the default
     * typeface. kpiSet must already be lowercase; an unknown set leaves the cell empty.
     */
    final EditText applyKpiIcon(EditText cell, String kpiValue, String kpiSet) {

		Typeface guifx = Typeface.createFromAsset(getAssets(), "fonts/Guifx v2 Transports.ttf");
		Typeface smif = Typeface.createFromAsset(getAssets(), "fonts/smif.ttf");

		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(3, 9, 3, 7);
		cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, -2.0f));
		cell.setTypeface(guifx, Typeface.NORMAL);
		// Both checks are made, with no short-circuit.
		if ("0".equals(kpiValue) | "".equals(kpiValue)) {
			cell.setText(" ");
		} else {
			if ("circle".equals(kpiSet)) {
				// The circle and square sets use one glyph for every value and tell values apart
				// only by colour.
				cell.setText("4");
				if ("1".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("square".equals(kpiSet)) {
				cell.setText("3");
				if ("1".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("check".equals(kpiSet)) {
				if ("1".equals(kpiValue)) {
					cell.setText("x");
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setText("D");
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setText("z");
					cell.setTextColor(getResources().getColor(R.color.Orange));
					cell.setTypeface(guifx, Typeface.BOLD);
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("arrow".equals(kpiSet)) {
				if ("1".equals(kpiValue)) {
					cell.setText("S");
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setText("D");
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setText("W");
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("flame".equals(kpiSet)) {
				if ("1".equals(kpiValue)) {
					cell.setText("i");
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setText("D");
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setText("b");
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("thumb".equals(kpiSet)) {
				if ("1".equals(kpiValue)) {
					cell.setText("%");
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setText("D");
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setText("^");
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			} else if ("smile".equals(kpiSet)) {
				// The smile set draws its glyphs with the second asset font. The other sets use
				// the first.
				cell.setTypeface(smif, Typeface.BOLD);
				if ("1".equals(kpiValue)) {
					cell.setText("J");
					cell.setTextColor(getResources().getColor(R.color.Green));
				} else if ("2".equals(kpiValue)) {
					cell.setText("F");
					cell.setTextColor(getResources().getColor(R.color.Purple));
				} else if ("3".equals(kpiValue)) {
					cell.setText("A");
					cell.setTextColor(getResources().getColor(R.color.Orange));
				} else if ("4".equals(kpiValue)) {
					cell.setTextColor(getResources().getColor(R.color.Green));
					cell.setText("!");
					cell.setTypeface(null, Typeface.BOLD);
				}
			}
		}

		return cell;

    }

    /**
     * Builds the internal "Select Agent" list page from the Agents file and opens it in a new
     * instance of this activity. The agent that is currently connected is flagged with KPI "3" in
     * the check set. A trailing "New" row is always added, so the list is never empty.
     */
    private void showAgentList() {

    	try {

	    	// Make sure the app directory exists
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pocketconn");
			if (appDir.exists() == false) {
				appDir.mkdirs();
			}
			// The Agents file holds one agent per line as name|host|port, for example
			// "Sales|dbhost|8182". The name is the key used by save, load and delete.
			File agentsFile = new File(appDir, "Agents");

			// Set up agent JSON data needed for all cases
			JSONObject parameter = new JSONObject();
			JSONArray parameters = new JSONArray();

			// Add page elements such as title etc
			pendingPage = new JSONObject();
			pendingPage.put("Title", "Available Agents");
			pendingPage.put("Connector", "Pocket Conn Internal");
			pendingPage.put("Service", "Select Agent");
			parameter.put("Name", "Agent Name");
			parameter.put("Value", "1");
			parameters.put(parameter);
			pendingPage.put("Parameters", parameters);
			pendingPage.put("KPISet", "check");

			// Add header row
			JSONObject row = new JSONObject();
			JSONArray values = new JSONArray();
			JSONArray rows = new JSONArray();
			values.put("Name");
			values.put("Host");
			values.put("Port");
			row.put("Values", values);
			row.put("Style", AppSettings.header1Style);
			row.put("Grid", "No");
			row.put("Connector", "SQL Server");
			row.put("KPI", "0");
			rows.put(row);


			if (agentsFile.exists()) {

		        Scanner scanner = new Scanner(agentsFile);

		        //now read the file line by line...
		        while(scanner.hasNextLine()) {

		            // Every line needs all three pipe-separated fields. A short line makes next()
		            // throw, and the whole list then falls into the error dialog below.
		            Scanner lineScan = new Scanner(scanner.nextLine());
		            lineScan.useDelimiter("\\|");

					row = new JSONObject();
					values = new JSONArray();
					String name = lineScan.next();
					values.put(name);
					values.put(lineScan.next());
					values.put(lineScan.next());
					row.put("Values", values);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
					// The name is compared case-sensitively against AppSettings.agentName to mark
					// the current agent.
					if (AppSettings.agentName.equals(name)) {
						row.put("KPI", "3");
					} else {
						row.put("KPI", "0");
					}
					rows.put(row);

		        }

		        scanner.close();

			}

			// Add static New agent entry
			row = new JSONObject();
			values = new JSONArray();
			values.put("New");
			values.put(" ");
			values.put(" ");
			row.put("Values", values);
			row.put("Style", AppSettings.text2Style);
			row.put("Grid", "No");
			row.put("KPI", "0");
			rows.put(row);

			pendingPage.put("Rows", rows);

	    	// Stop onResume from reloading this list again
			AppSettings.refreshNeeded = false;

			// Open the agent list
			openPage(null, pendingPage);

			// The page has already been handed off as a string, so the field is cleared to stop
			// later methods from reusing it.
			pendingPage = null;

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 3" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelPromptListener(this));
    		alert.show();

    	}

    }

    /**
     * Builds, but does not open, the "Agent Setup" form page for the agent named under "Agent
     * Name" in agentConfig. Fields alternate between a header row and a value row. Form rendering
     * relies on this: odd rows are locked and even rows stay editable. With no "Agent Name", no
     * Rows entry is added.
     */
    public final void loadAgentSetup() {

    	try {

	    	// Locate the Agents file
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pocketconn");
			File agentsFile = new File(appDir, "Agents");

			// Set up agent JSON data needed for all cases
			JSONArray rows = new JSONArray();
			JSONObject row;
			JSONArray values;

			// Add page elements such as title etc
			pendingPage = new JSONObject();
			// Actions must be numbered from 1 with no gaps. onCreate renders buttons only while
			// "Action1", "Action2" and so on exist, and it stops at the first missing number.
			pendingPage.put("Type", "Form");
			pendingPage.put("Title", "Agent Setup");
			pendingPage.put("Connector", "Pocket Conn Internal");
			pendingPage.put("Service1", "Test Agent");
			pendingPage.put("Action1", "Test");
			pendingPage.put("Finish1", "No");
			pendingPage.put("Service2", "Connect Agent");
			pendingPage.put("Finish2", "Yes");
			pendingPage.put("Action2", "Connect");
			pendingPage.put("Service3", "Update Agent");
			pendingPage.put("Action3", "Save");
			pendingPage.put("Finish3", "Yes");
			pendingPage.put("Service4", "Delete Agent");
			pendingPage.put("Action4", "Delete");
			pendingPage.put("Finish4", "Yes");

			// Without this key the method returns with pendingPage holding only the form header
			// entries.
			if (agentConfig.has("Agent Name")) {

				String name = agentConfig.getString("Agent Name");

		    	// Check if New or Update
		    	if ("New".equals(name)) {

					// A "New" agent starts with its name cell reading "New" and empty host and
					// port cells for the user to fill in.
					row = new JSONObject();
					values = new JSONArray();
					values.put("Name");
					row.put("Values", values);
					row.put("Style", AppSettings.header3Style);
					row.put("Grid", "No");
					rows.put(row);

					row = new JSONObject();
					values = new JSONArray();
					values.put(name);
					row.put("Values", values);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
					rows.put(row);

					row = new JSONObject();
					values = new JSONArray();
					values.put("Host");
					row.put("Values", values);
					row.put("Style", AppSettings.header3Style);
					row.put("Grid", "No");
					rows.put(row);

					row = new JSONObject();
					values = new JSONArray();
					values.put("");
					row.put("Values", values);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
					rows.put(row);

					row = new JSONObject();
					values = new JSONArray();
					values.put("Port");
					row.put("Values", values);
					row.put("Style", AppSettings.header3Style);
					row.put("Grid", "No");
					rows.put(row);

					row = new JSONObject();
					values = new JSONArray();
					values.put("");
					row.put("Values", values);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
					rows.put(row);

		    	} else {

			        Scanner scanner = new Scanner(agentsFile);

			        //now read the file line by line...
			        while(scanner.hasNextLine()) {

			            Scanner lineScan = new Scanner(scanner.nextLine());
			            lineScan.useDelimiter("\\|");
			            // Only the first field is compared. The loop stops at the first line with
			            // this name. If no line matches, the form ends up with no rows.
			            if (name.equals(lineScan.next())) {

							row = new JSONObject();
							values = new JSONArray();
							values.put("Name");
							row.put("Values", values);
							row.put("Style", AppSettings.header3Style);
							row.put("Grid", "No");
							rows.put(row);

							row = new JSONObject();
							values = new JSONArray();
							values.put(name);
							row.put("Values", values);
							row.put("Style", AppSettings.text1Style);
							row.put("Grid", "No");
							rows.put(row);

							row = new JSONObject();
							values = new JSONArray();
							values.put("Host");
							row.put("Values", values);
							row.put("Style", AppSettings.header3Style);
							row.put("Grid", "No");
							rows.put(row);

							row = new JSONObject();
							values = new JSONArray();
							values.put(lineScan.next());
							row.put("Values", values);
							row.put("Style", AppSettings.text1Style);
							row.put("Grid", "No");
							rows.put(row);

							row = new JSONObject();
							values = new JSONArray();
							values.put("Port");
							row.put("Values", values);
							row.put("Style", AppSettings.header3Style);
							row.put("Grid", "No");
							rows.put(row);

							row = new JSONObject();
							values = new JSONArray();
							values.put(lineScan.next());
							row.put("Values", values);
							row.put("Style", AppSettings.text1Style);
							row.put("Grid", "No");
							rows.put(row);

							break;

			            }

			        }

			        scanner.close();

		    	}

				pendingPage.put("Rows", rows);

			}

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 4" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelRowListener(this));
    		alert.show();

    	}

    }

    /**
     * Rolls the data rows up by the text in the given 1-based column into pivotRows, one
     * SettingsHolder per distinct label. It also fills pivotSum and pivotAverage. It is
     * synchronized on the activity, so concurrent callers cannot interleave the rebuilding of
     * pivotRows and the totals. Any failure is swallowed, which leaves whatever was built up to
     * that point.
     */
    public final synchronized void computePivot(int column) {

    	try {

        	// Holds rolled up pivot values, use this to draw graph
    		Boolean found = false;
    		int countNum = 0; // Number of elements, for average calc
        	int  sumCount = 0; // Number of elements with valid, non-empty numbers, for average calc
			pivotRows = new LinkedList();
			int pivotInsert = -1;
			pivotSum = 0;
			pivotAverage = 0;

    		// The first row holds the headers and is never rolled up, which is why the loop below
    		// starts at 1.
    		JSONArray rowArr = page.getJSONArray("Rows");

			// Load in pivot values, note this loop starts with the first row past the header row
			for (int i = 1; i < rowArr.length(); i++) {

				JSONObject entry = rowArr.getJSONObject(i);
				JSONArray values = entry.getJSONArray("Values");
				found = false;
				pivotInsert = -1;

				// Loop through LinkedList array, inserting new rows into the collection or amending
				// to existing rows
				for (int j = 0; j < pivotRows.size(); j++) {

					// Labels must match exactly as strings. "10" and "10.0" make two separate
					// entries.
					SettingsHolder row = (SettingsHolder) pivotRows.get(j);

					// Check if column data matches
					if (values.getString(column - 1).compareTo(row.label) == 0) {

						// Increment count by one because a new row matches
						row.count = row.count + 1;

						// Increment rolling total by adding new value, replace out any characters
						// that cause a format exception
						try {
							// labelSum adds up the label itself parsed as a number, after stripping
							// ",", "$" and "%", so "$1,200" adds 1200. A label that does not parse
							// leaves labelSum and the totals unchanged, but count has already been
							// raised.
							row.labelSum = row.labelSum + Double.valueOf(values.getString(column - 1).replaceAll("[,$%]", ""));
							row.labelAverage = row.labelSum / ++countNum;
							if (values.getString(column - 1) != " ") {
								pivotSum += Double.valueOf(values.getString(column - 1).replaceAll("[,$%]", ""));
								sumCount++;
							}
						} catch (Exception e) { }

						// Only roll up values if a Y axis has been specified
						if (graphY != 0) {
							try {
								// ySum adds up the graphY column for every row with this label.
								// It is what the sum and average graphs plot. Unparseable cells
								// are skipped.
								row.ySum = row.ySum + Double.valueOf(values.getString(graphY - 1).replaceAll("[,$%]", ""));
							} catch (Exception e) { }
						}

						found = true;

						break;

					} else {

						// Remember where a new row sorting before this one should be inserted
						if (pivotInsert == -1 && values.getString(column - 1).compareTo(row.label) < 0) {
							pivotInsert = j;
						}

					}
				}

				// If not found above then add a new SettingsHolder
				if (found == false) {

					// Create new and push into the list
					SettingsHolder newRow = new SettingsHolder();
					// The first occurrence of a label starts at count 1. When the label is not
					// numeric, labelAverage falls back to 0.
					newRow.label = values.getString(column - 1);
					newRow.count = 1;
					try {
						newRow.labelSum = Double.valueOf(values.getString(column - 1).replaceAll("[,$%]", ""));
						newRow.labelAverage = newRow.labelSum;
						if (values.getString(column - 1) != " ") {
							pivotSum += newRow.labelSum;
							sumCount++;
						}
					} catch (Exception e) { newRow.labelAverage = 0.0; }
					if (graphY != 0) { // Only roll up values if a Y axis has been specified
						try {
							newRow.ySum = Double.valueOf(values.getString(graphY - 1).replaceAll("[,$%]", ""));
						} catch (Exception e) { }
					}

					if (pivotInsert == -1) {
						pivotRows.addLast(newRow);
					} else {
						pivotRows.add(pivotInsert, newRow);
					}

				}

			}

			// Compute average and make sure no divide by zero errors
			if (sumCount > 0 & pivotSum != 0) {
				// The average covers only the values that parsed. For example, 10, 20 and "n/a"
				// give a sum of 30 over a count of 2, which is 15. A sum of zero also yields 0.
				pivotAverage = pivotSum / sumCount;
			} else {
				pivotAverage = 0;
			}

    	} catch (Exception e) { }

    }

    /**
     * Replaces the "Pages" entry of agentConfig with a single error page. That page shows the
     * agent name, a fixed heading, the description and the error message. The page is not opened
     * here.
     */
    public final void showAgentError(String errorDescription, String errorMessage) {

    	try {

			// Set up agent JSON data needed for all cases
			JSONObject page1 = new JSONObject();

			// Add page elements such as title etc
			page1.put("Title", "Agent: " + AppSettings.agentName);
			page1.put("Subtitle", "Tap Menu > Setup");
			page1.put("Connector", "Pocket Conn Internal");

			// Add the header line
			JSONObject row = new JSONObject();
			JSONArray values = new JSONArray();
			JSONArray rows = new JSONArray();
			JSONArray pages = new JSONArray();
			values.put("Unable to Connect to Agent");
			row.put("Values", values);
			row.put("Style", AppSettings.header2Style);
			row.put("Grid", "No");
			rows.put(row);

			// Add error description
			row = new JSONObject();
			values = new JSONArray();
			values.put(errorDescription);
			row.put("Values", values);
			row.put("Style", AppSettings.header2Style);
			row.put("Grid", "No");
			rows.put(row);

			// Add error message
			row = new JSONObject();
			values = new JSONArray();
			values.put("Error: " + errorMessage);
			row.put("Values", values);
			row.put("Style", AppSettings.header2Style);
			row.put("Grid", "No");
			rows.put(row);

			page1.put("Rows", rows);
			pages.put(page1);

			agentConfig.put("Pages", pages);


    	} catch (Exception ex) {

    		Toast.makeText(getApplicationContext(), "AgentError: " + ex.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * The page is passed as a string and rebuilt in onCreate of the new instance. request may be
     * null; it is then left out, and onCreate sets its own request to null.
     */
    public final void openPage(JSONObject request, JSONObject pendingPage) {

		Intent myIntent = new Intent(this, PCListActivity.class);
		myIntent.putExtra("Page", pendingPage.toString());
		if (request != null) {
			myIntent.putExtra("Request", request.toString());
		}
		this.startActivity(myIntent);

    }

    /**
     * Saves the agent from the form by rewriting the Agents file through Agentstemp. The line
     * whose first field equals the trimmed Name is replaced; if there is no such line, a new one
     * is appended at the end. Other lines are copied unchanged, in order.
     */
    public final void saveAgent() {

    	try {

    		Boolean found = false;

	    	// Write the updated agent list to a temp file
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pocketconn");
			if (appDir.exists() == false) {
				appDir.mkdirs();
			}
			File agentsFile = new File(appDir, "Agents");
			File agentsTempFile = new File(appDir, "Agentstemp");
			FileWriter writer = new FileWriter(agentsTempFile);

			// Check all required elements exist
			if (agentConfig.has("Name")) {

				// Name, Host and Port are trimmed before they are written, so a name typed with
				// surrounding spaces still matches the stored key.
				String name = agentConfig.getString("Name").trim();

				if (agentsFile.exists()) {

			        Scanner scanner = new Scanner(agentsFile);

			        //now read the file line by line...
			        while(scanner.hasNextLine()) {

			            String line = scanner.nextLine();
			            Scanner lineScan = new Scanner(line);
			            lineScan.useDelimiter("\\|");

			            if (name.equals(lineScan.next())) {
			            	// Every line with this name is replaced, so duplicates in the file all
			            	// take the new host and port.
			            	writer.append(name + "|" + agentConfig.getString("Host").trim() + "|" + agentConfig.getString("Port").trim() + "\n");
			            	found = true;
			            } else {
			            	writer.append(line + "\n");
			            }

			        }

			        scanner.close();

				}

				// found is set only by a match above, so a name that is not yet in the file, or a
				// missing file, adds one new line.
				if (found == false) {
					writer.append(name + "|" + agentConfig.getString("Host").trim() + "|" + agentConfig.getString("Port").trim() + "\n");
				}

		        AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
		        alert.setTitle(name);
		        alert.setMessage("Agent successfully saved");
		        alert.setCancelable(true);
		        alert.setButton("OK", new CancelSettingsListener(this));
		        alert.show();

			}

	        writer.flush();
	        writer.close();

			// Replace the original with the temp copy
			agentsTempFile.renameTo(agentsFile);

			// Cause onResume to reload page
			AppSettings.refreshNeeded = true;

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 5" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelEditListener(this));
    		alert.show();

    	}

    }

    /**
     * Sends a PConnPing for the agent in the form and opens every page of the reply. An empty Host
     * pings the in-process MessageHandler instead of going over the network. If the remote call
     * fails, a local "did not respond" page is opened in its place.
     */
    public final void pingAgent() {

    	try {

    		// Ping the agent with a PConnPing message
			String name = agentConfig.getString("Name").trim();
			Boolean local = false;

	    	// Create a message ID for this message
	    	String deviceUid = Build.BRAND + "-" + Build.MODEL + ":";
	    	Date date = new Date();

	    	// Set up JSON object which will be turned into a PConn message
	    	JSONObject pingRequest = new JSONObject();
	    	// Message ids take the form Build.BRAND-Build.MODEL: followed by the current time in
	    	// milliseconds. Replies are accepted only when their PConnMsgID equals the id stored
	    	// here.
	    	AppSettings.messageId = deviceUid + date.getTime();
			pingRequest.put("PConnMsgID", AppSettings.messageId);
			pingRequest.put("PConnService", "PConnPing");

			// Progress bar, shown while contacting a remote agent
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);

			if (agentConfig.getString("Host").trim().equals("")) {

				// Create local handler based on above parameters
				local = true;
				MessageHandler msgHandler = new MessageHandler();
				StringPair outSp = new StringPair();
				agentConfig = msgHandler.handleMessage(pingRequest,outSp);

			} else {

				// Set progress bar to visible
				progressBar.setVisibility(View.VISIBLE);

				// Clear and re-register the HTTP client connector
				Engine.getInstance().getRegisteredClients().clear();
				// The Restlet Engine is process-wide, so clearing its clients and registering the
				// HttpClient helper affects every Restlet call in the app, not only this ping.
				Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

				// Create HTTP client with a connect timeout
				Client client = new Client(new org.restlet.Context(), Protocol.HTTP);
				// The connect timeout is 5000 ms, so an unreachable host fails within about five
				// seconds instead of hanging the ping.
				client.setConnectTimeout(AppSettings.connectTimeout);

				// Create new client, point it to the root URI
				ClientResource clientResource = new ClientResource("http://" + agentConfig.getString("Host").trim() + ":" + agentConfig.getString("Port").trim() + "/com.syverex.pocketconn/agent");
				clientResource.setNext(client);

				// Wrap clientResource with our interface class
				this.resource = clientResource.wrap(PConnMsgResource.class);

				// Set the clear text of the request message
				requestMsg.setClearPConnMsg(pingRequest.toString());

				// Send message to Agent using Restlet, reply will be of the type PConnMsg
				try {

					replyMsg = this.resource.process(requestMsg);

					clientResource.release();

					// The reply arrives encrypted and is decrypted before it is parsed. The result
					// replaces agentConfig, and the "Pages" check below reads it.
					agentConfig = new JSONObject(PConnCrypto.decryptMessage(replyMsg.getPConnMsg()));

				} catch (Exception e) {

					try {

						// Load custom page with a connection failure notification
						JSONArray rows = new JSONArray();
						JSONObject page1 = new JSONObject();

						// Add page elements such as title etc
						page1.put("Title", "Agent: " + name);
						page1.put("Subtitle", "Unavailable");
						page1.put("Connector", "Pocket Conn Internal");

						JSONObject row = new JSONObject();
						JSONArray values = new JSONArray();
						values.put("Unable to Connect to Agent");
						row.put("Values", values);
						row.put("Style", AppSettings.header2Style);
						row.put("Grid", "No");
						rows.put(row);

						// Add no-response message
						row = new JSONObject();
						values = new JSONArray();
						values.put(name + " did not respond");
						row.put("Values", values);
						row.put("Style", AppSettings.header2Style);
						row.put("Grid", "No");
						rows.put(row);

						row = new JSONObject();
						values = new JSONArray();
						values.put("Try again or switch to another Agent");
						row.put("Values", values);
						row.put("Style", AppSettings.text1Style);
						row.put("Grid", "No");
						rows.put(row);

						page1.put("Rows", rows);

						Intent pageIntent = new Intent(this, PCListActivity.class);
						pageIntent.putExtra("Page", page1.toString());
						pageIntent.putExtra("Request", PConnCrypto.decryptMessage(requestMsg.getPConnMsg()));
						pageIntent.putExtra("AgentName", name);
						this.startActivity(pageIntent);

						progressBar.setVisibility(View.INVISIBLE);

					} catch (Exception ex) {

						Toast.makeText(getApplicationContext(), "TestAgent: " + ex.getMessage(), Toast.LENGTH_SHORT).show();

					}

			    }

			}

			// A failed remote ping has already opened its error page, so this opens pages only if
			// agentConfig carries "Pages".
			if (agentConfig.has("Pages")) {

		    	// Parse resulting data JSON
		    	JSONArray pages = agentConfig.getJSONArray("Pages");
		    	for (int i=0; i < pages.length(); i++) {

		    		// Create Intents to render the replies from the server
		    		pendingPage = pages.getJSONObject(i);
	    			Intent pageIntent = new Intent(this, PCListActivity.class);

	    			// Pass the page and the clear request to the new activity
	    			pageIntent.putExtra("Page", pendingPage.toString());
	    			// A local ping passes its request as plain text. A remote one passes the
	    			// decrypted request text.
	    			if (local == true) {
	    				pageIntent.putExtra("Request", pingRequest.toString());
	    			} else {
	    				pageIntent.putExtra("Request", PConnCrypto.decryptMessage(requestMsg.getPConnMsg()));
	    			}
	    			pageIntent.putExtra("AgentName", name);
	    			this.startActivity(pageIntent);

		    	}

			}

			progressBar.setVisibility(View.INVISIBLE);

			pendingPage = null;

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error");
    		alert.setMessage("An unexpected error has occurred: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelConnectListener(this));
    		alert.show();

    		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
    		progressBar.setVisibility(View.INVISIBLE);

    	}

    }

    /**
     * Stores the chosen agent as current, both in AppSettings and in the "Agent" preference, and
     * then asks for the login. The dialog starts with the username and password from the last
     * login.
     */
    public final void connectAgent() {

    	try {

	    	// Check all required elements exist
			if (agentConfig.has("Name")) {

				// Create connection parameters form, checking connection once it is clicked
				AppSettings.agentName = agentConfig.getString("Name").trim();
				AppSettings.host = agentConfig.getString("Host").trim();
				AppSettings.port = agentConfig.getString("Port").trim();

				// Context.MODE_PRIVATE keeps the preferences file visible only to this app.
				SharedPreferences.Editor editor = getSharedPreferences("PocketConnPreferences", Context.MODE_PRIVATE).edit();
				editor.putString("Agent", AppSettings.agentName);
				editor.commit();

				AlertDialog.Builder builder = new AlertDialog.Builder(PCListActivity.this);
				builder.setTitle("Connect to " + AppSettings.agentName);

			    LayoutInflater inflater = getLayoutInflater();
			    View view = inflater.inflate(R.layout.login, null);
			    builder.setView(view);

				EditText input = (EditText) view.findViewById(R.id.username);
				input.setText(AppSettings.username);
				input = (EditText) view.findViewById(R.id.password);
				input.setText(AppSettings.password);

				builder.setPositiveButton("Connect", new ConnectConfirmListener(this, view));
				builder.show();

			}

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 6" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelExportListener(this));
    		alert.show();

    	}

    }

    /**
     * Rewrites the Agents file without the lines whose first field equals the trimmed Name. Every
     * matching line is dropped, and all the others keep their order.
     */
    public final void deleteAgent() {

    	try {

	    	// Write the remaining agents to a temp file
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pocketconn");
			if (appDir.exists() == false) {
				appDir.mkdirs();
			}
			File agentsFile = new File(appDir, "Agents");
			File agentsTempFile = new File(appDir, "Agentstemp");
			FileWriter writer = new FileWriter(agentsTempFile);

			// Check all required elements exist
			if (agentConfig.has("Name")) {

				String name = agentConfig.getString("Name").trim();

		        Scanner scanner = new Scanner(agentsFile);

		        //now read the file line by line...
		        while(scanner.hasNextLine()) {

		            String line = scanner.nextLine();
		            Scanner lineScan = new Scanner(line);
		            lineScan.useDelimiter("\\|");

		            // Lines with other names are copied unchanged, in their original order.
		            if (name.equals(lineScan.next()) == false) {
		            	writer.append(line + "\n");
		            }

		        }

		        scanner.close();

			}

	        writer.flush();
	        writer.close();

			// Replace the original with the temp copy
			agentsTempFile.renameTo(agentsFile);

			// Cause onResume to reload page
			AppSettings.refreshNeeded = true;

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 7" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelFilterListener(this));
    		alert.show();

    	}

    }

    /**
     * Copies the five style codes from a reply into AppSettings. Only Header1Style is checked, so
     * the other four must come with it. In local mode onCreate parses all five as integers.
     */
    public final void loadAgentStyles() {

    	try {

	    	// If the reply carries styles, store them in AppSettings
			if (agentConfig.has("Header1Style")) {

				AppSettings.header1Style = agentConfig.getString("Header1Style");
				AppSettings.header2Style = agentConfig.getString("Header2Style");
				AppSettings.header3Style = agentConfig.getString("Header3Style");
				AppSettings.text1Style = agentConfig.getString("Text1Style");
				AppSettings.text2Style = agentConfig.getString("Text2Style");

			}

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 8" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new CancelDialogListener(this));
    		alert.show();

    	}

    }

    /**
     * Handler for the Graph ActionBar button, activated from the Agent GUI to display a
     * visual representation of the raw data
     */
    public void onClickGraph(View view) {

		// The point and series objects are replaced as the loops run, so these first instances
		// only serve as empty defaults.
		JSONArray rows = new JSONArray();
		JSONArray values = new JSONArray();
		JSONArray point = new JSONArray();
		JSONArray points = new JSONArray();
		JSONArray tick = new JSONArray();
		JSONArray seriesList = new JSONArray();
		JSONArray xTicks = new JSONArray();
		JSONObject xaxisObj = new JSONObject();
		JSONObject labelSeries = new JSONObject();
		JSONObject dataset = new JSONObject();
		JSONObject series = new JSONObject();
		JSONObject options = new JSONObject();
		String title = "";
		// These are the series colours; only the first is used, for line graphs.
		String[] colors = { "00CC00", "0000DD", "DD0700", "FFCC00", "FF6600", "DEF3BD", "00A5C6", "DEBDDE" };

    	try {

    		// Only graph when this view has an x value
    		if (graphX != 0) {

    			// X will be from the first column of the rows array. Y will be Count for this mode,
    			// count or contents of a column for pivot mode
    			rows = page.getJSONArray("Rows");

    			// Check if we are doing a pivot and set the title appropriately
    			values = rows.getJSONObject(0).getJSONArray("Values");
    			// Header cells are read 1-based: graphX and graphY are column numbers and 0 means
    			// unset, hence the minus one.
    			if (pivotColumn != 0) {
    				title = "Summary for " + values.getString(graphX - 1);
    			} else {
    				// A title without a Y axis always reads as a count, whatever the calculation.
    				if (graphY == 0 | "count".equals(graphCalc)) {
    					title = "Count by " + values.getString(graphX - 1);
    				} else if ("sum".equals(graphCalc)) {
    					title = "Sum of " + values.getString(graphY - 1) + " by " + values.getString(graphX - 1);
    				} else {
    					title = "Average " + values.getString(graphY - 1) + " by " + values.getString(graphX - 1);
    				}
    			}

				// Check if a pivot column has already been set, if so then use the data already sumarized
				if (pivotColumn == 0) {

					// Load in pivot values, note this loop starts with the first row past the header row
					computePivot(graphX);

					// Start the ticks with a blank first point
					tick = new JSONArray();
					// The first tick is a blank at position 0, so the first real tick sits at 1.
					// Horizontal bars store their pairs in reversed order, as the data points do.
					if ("hbar".equals(graphType)) {
						tick.put("");
						tick.put(0);
					} else {
						tick.put(0);
						tick.put("");
					}
					xTicks.put(tick);

					// Loop through pivot rows, building JSON for display
					for (int i = 0; i < pivotRows.size(); i++) {

						point = new JSONArray();
						labelSeries = new JSONObject();

						// If no Y axis selected then count by X, otherwise compute totals
						if (graphY == 0) {
							// Without a Y axis there is nothing to sum or average, so the
							// calculation is forced to count. The change sticks in graphCalc for
							// later graphs.
							graphCalc = "count";
						}

						// Each point is a pair of position and value. Vertical charts put the
						// 1-based position first, giving [i+1, value]. Horizontal bars put it
						// last, giving [value, i+1], as set below. Pie points carry no position.
						if ("hbar".equals(graphType) == false & "pie".equals(graphType) == false) {
							point.put(i+1);
						}
						if ("sum".equals(graphCalc)) {
							point.put(((SettingsHolder) pivotRows.get(i)).ySum);
							labelSeries.put("data", ((SettingsHolder) pivotRows.get(i)).ySum);
						} else if ("avg".equals(graphCalc)) {
							// Average is the rolled-up Y total divided by the number of rows with
							// that label. A ySum of 30 over 3 rows plots as 10.
							point.put(((SettingsHolder) pivotRows.get(i)).ySum
                                    / ((SettingsHolder) pivotRows.get(i)).count);
							labelSeries.put("data", ((SettingsHolder) pivotRows.get(i)).ySum
                                    / ((SettingsHolder) pivotRows.get(i)).count);
						} else if ("count".equals(graphCalc)) {
							point.put(((SettingsHolder) pivotRows.get(i)).count);
							labelSeries.put("data", ((SettingsHolder) pivotRows.get(i)).count);
						}
						if ("hbar".equals(graphType)) {
							point.put(i+1);
						}
						points.put(point);

						if ("pie".equals(graphType)) {
							labelSeries.put("label", ((SettingsHolder) pivotRows.get(i)).label);
							seriesList.put(labelSeries);
						} else if ("bar".equals(graphType) | "hbar".equals(graphType)) {
							// Each pivot entry becomes its own single-point series, so every bar
							// carries its own label. points is reset so they do not pile into
							// the next series.
							series = new JSONObject();
							series.put("label", ((SettingsHolder) pivotRows.get(i)).label);
							series.put("data", points);
							seriesList.put(series);
							points = new JSONArray();
						}

						// Add as tick to xTicks
						tick = new JSONArray();
						tick.put(i+1);
						tick.put(((SettingsHolder) pivotRows.get(i)).label);
						xTicks.put(tick);

					}

					// A line graph uses one series through all the points, in the first palette
					// colour. The other types pass the per-label list built above.
					if ("line".equals(graphType)) {
						dataset.put("data", points);
						dataset.put("color", "#" + colors[0]);
					} else {
						dataset.put("data", seriesList);
					}

					xaxisObj.put("ticks", xTicks);

			        xaxisObj.put("color", "#001776");

				} else {

					tick = new JSONArray();
					if ("hbar".equals(graphType)) {
						tick.put("");
						tick.put(0);
					} else {
						tick.put(0);
						tick.put("");
					}
					xTicks.put(tick);

					for (int row1=0; row1 < rows.length(); row1++) {

						values = rows.getJSONObject(row1).getJSONArray("Values");

						// In pivot mode the page is already summarised. The header cells from the
						// pivot column onwards become the axis ticks, and each later row becomes a
						// series labelled by its first cell.
						if (row1 == 0) {

							// Column headers from the pivot column onwards become the ticks
							for (int col=pivotColumn-1; col < values.length(); col++) {

								tick = new JSONArray();
								// Positions count from 1 at the pivot column. With pivotColumn 3,
								// column index 2 maps to tick 1 and index 3 maps to tick 2.
								tick.put(col - pivotColumn + 2);
								tick.put(values.getString(col));
								xTicks.put(tick);

							}

						} else {

							// Values are aspects of data, push into a series. If column headers are selected to be graphed
							// as a series, then seriesList will contain 1 series for these values.
				    		points = new JSONArray();
							for (int col1=pivotColumn-1; col1 < values.length(); col1++) {

								point = new JSONArray();
					    		if ("hbar".equals(graphType) == false) {
					    			point.put(col1 - pivotColumn + 2);
					    		}
					    		// Position on the axis, counting from 1
								if (" ".equals(values.getString(col1))) {
									// A blank cell plots as 0. Other cells are passed on with ",",
									// "$" and "%" stripped.
									point.put(0);
								} else {
									point.put(values.getString(col1).replaceAll("[,$%]", ""));
								}
					    		if ("hbar".equals(graphType)) {
					    			point.put(col1 - pivotColumn + 2);
					    		}
								points.put(point);

							}

						}

						// Row should be a data point, push into seriesList
						if (row1 != 0) {

							labelSeries = new JSONObject();
							labelSeries.put("label", values.getString(0));
			                labelSeries.put("data", points);
			                seriesList.put(labelSeries);

			                points = new JSONArray();

						}

					}

					dataset.put("data", seriesList);

			        xaxisObj.put("ticks", xTicks);

			        xaxisObj.put("color", "#001776");

				}

		        xaxisObj.put("tickLength", 0);

		        JSONObject yaxis = new JSONObject();
		        yaxis.put("tickLength", 0);
		        yaxis.put("color", "#001776");

		        JSONObject typeOptions = new JSONObject();
		        typeOptions.put("show", true);

		        if (graphType.equals("line") == true) {

		        	options.put("lines", typeOptions);
		        	options.put("shadowSize", 0);
		        	options.put("xaxis", xaxisObj);
		        	options.put("yaxis", yaxis);

		        	// Only the non-pivot line series is appended here. It was built into dataset
		        	// above and must end up in the data that is handed to the graph.
		        	if (pivotColumn == 0) {
		        		seriesList.put(dataset);
		        	}

		        } else if (graphType.equals("pie") == true) {

		        	series = new JSONObject();
		        	series.put("pie", typeOptions);

		        	options.put("series", series);
					JSONObject legend = new JSONObject();
					legend.put("show", false);
		        	options.put("legend", legend);

		        } else if (graphType.equals("bar") == true) {

		        	typeOptions.put("barWidth", 0.5);
		        	typeOptions.put("align", "center");

		        	if (pivotColumn == 0) {
		        		typeOptions.put("fill", 1);
		        	}

		        	options.put("bars", typeOptions);
		        	options.put("xaxis", xaxisObj);
		        	options.put("yaxis", yaxis);
		        	if (pivotColumn == 0) {
			        	series = new JSONObject();
						series.put("show", false);
			        	options.put("legend", series);
		        	}

		        } else if (graphType.equals("hbar") == true) {

		        	typeOptions.put("barWidth", 0.5);
		        	typeOptions.put("align", "center");
		        	typeOptions.put("horizontal", true);

		        	if (pivotColumn == 0) {
		        		typeOptions.put("fill", 1);
		        	}

		        	options.put("bars", typeOptions);
		        	// For horizontal bars the axes are swapped, so the value axis runs across the
		        	// screen and the labels run down it.
		        	options.put("xaxis", yaxis);
		        	options.put("yaxis", xaxisObj);
		        	if (pivotColumn == 0) {
			        	series = new JSONObject();
						series.put("show", false);
			        	options.put("legend", series);
		        	}

		        }

		        Intent intent = new Intent(this, PCGraphActivity.class);
		        intent.putExtra("GraphData", seriesList.toString());
	        	intent.putExtra("GraphOptions", options.toString());
	        	intent.putExtra("GraphTitle", title);
	        	File root = Environment.getExternalStorageDirectory();

				// Recreate CSS file for the graph frame
				File appDir = new File(root.getAbsolutePath() + "/pocketconn");
				if (appDir.exists() == false) {
					appDir.mkdirs();
				}
				File cssFile = new File(appDir, "pcgraph.css");
				FileWriter cssWriter = new FileWriter(cssFile);
				cssWriter.append("@CHARSET \"UTF-8\";\n");
				cssWriter.append("/**\n");
				cssWriter.append("* CSS file for the graph\n");
				cssWriter.append(" *\n");
				cssWriter.append(" * Based on original work by Alex Example  (email : alex@mail.example)\n");
				cssWriter.append(" */\n");
				cssWriter.append("\n");
				cssWriter.append("#GraphFrame {\n");
				cssWriter.append("    width:auto;\n");
				// The graph frame height is set to the display width in pixels. The file is
				// rewritten on every graph, so the current display size applies.
				cssWriter.append("    height:" + AppSettings.displayWidth + "px;\n");
				cssWriter.append("}\n");
				cssWriter.append("\n");
				cssWriter.append("#GraphTitle {\n");
				cssWriter.append("\tcolor:#001776;\n");
				cssWriter.append("\tfont-size:14px;\n");
				cssWriter.append("\ttext-align:center;\n");
				cssWriter.append("}\n");
				cssWriter.close();

		        // Pie charts are only shown when no pivot column is set
		        if (pivotColumn == 0 | "pie".equals(graphType) == false) {
		        	this.startActivity(intent);
		        }

    		}

    	} catch (Exception e) {

    		Toast.makeText(getApplicationContext(), "ClickGraph: " + e.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * The root activity is never finished here. returningHome makes onResume finish every non-root
     * activity in turn until the root is reached, and the root then clears it.
     */
    public void onClickHome(View view) {

    	if (isTaskRoot() == false) {

    		AppSettings.returningHome = true;
    		finish();

    	}

    }

    public void onClickInfo(View view) {

    	try {

    		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    		clipboard.setText("");

    		// Build Get Help message
    		pendingPage = new JSONObject();
    		String deviceUid = Build.BRAND + "-" + Build.MODEL + ":";
    		Date date = new Date();
    		AppSettings.messageId = deviceUid + date.getTime();
    		// Help requests carry the stored username and password like any other agent request.
    		pendingPage.put("PConnMsgID", AppSettings.messageId);
    		pendingPage.put("PConnService", "PConnGetHelp");
    		pendingPage.put("PConnUsername", AppSettings.username);
    		pendingPage.put("PConnPassword", AppSettings.password);

    		// Send message to server
    		if (AppSettings.host.trim().equals("") == true) {

    	    	MessageHandler msgHandler = new MessageHandler();
    	    	StringPair outSp = new StringPair();
    	    	JSONObject response = msgHandler.handleMessage(pendingPage,outSp);

    	    	// Parse the response if it answers this message
    	    	if (response.has("PConnMsgID") == true && AppSettings.messageId.equals(response.get("PConnMsgID")) == true) {

        			if (response.has("Pages") == true) {

        				// Open each returned page
        				JSONArray pages = response.getJSONArray("Pages");
        				for (int i=0; i < pages.length(); i++) {

        					JSONObject jsonTable = pages.getJSONObject(i);

        			        // Open the page in a new list activity
        			        Intent pageIntent = new Intent(this, PCListActivity.class);
        			        pageIntent.putExtra("Page", jsonTable.toString());
        			        pageIntent.putExtra("Request", pendingPage.toString());
        			        this.startActivity(pageIntent);

        				}

        			}

    	    	}

    		} else {

    			// Encrypt the message
    			requestMsg.setPConnMsg(PConnCrypto.encryptMessage(pendingPage));

    			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    			progressBar.setVisibility(View.VISIBLE);

    			// Start thread
    			SendReceiveTask task = new SendReceiveTask(this);
    	    	task.execute("");

    		}

    		pendingPage = null;

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened 1" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new ListDialogExitListener(this));
    		alert.show();

    	}

    }

    /**
     * Clicking this button requests the next page of data for the current request
     */
    public void onClickNext(View view) {

    	try {

    		// Process new request which includes the Next command
    		if (request != null) {

    			// The next request is a copy of the last one. It keeps its PConnMsgID, so the
    			// reply matches it, and carries the page's Context so the agent can continue where
    			// this page ended.
    			JSONObject nextRequest = new JSONObject(request.toString());

    			// Read existing messageID and pass into new message
    			AppSettings.messageId = request.getString("PConnMsgID");

    			// Read and add Context if available
    			if (page.has("Context") == true) {
    				nextRequest.put("PConnContext", page.getJSONArray("Context"));
    			}

    			// Flag message as Next
    			nextRequest.put("PConnNext", "Yes");

    			// Only one direction flag may be present. A Next built from a Previous request
    			// would otherwise carry both.
    			if (nextRequest.has("PConnPrevious")) {
    				nextRequest.remove("PConnPrevious");
    			}

    			// Make progress bar visible
    			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    			progressBar.setVisibility(View.VISIBLE);
    			// The progress bar and finishAfterReply flag are set before either path. Only the
    			// network path finishes asynchronously.
    			finishAfterReply = true;

    			// Request data from either a local MessageHandler or via a wifi network
    			if (AppSettings.host.trim().equals("") == false) {

    				// Encrypt message
    				requestMsg.setPConnMsg(PConnCrypto.encryptMessage(nextRequest));

    				// Start thread
    				SendReceiveTask task = new SendReceiveTask(this);
    		    	task.execute("");

    			} else {

    		    	MessageHandler msgHandler = new MessageHandler();
    		    	StringPair outSp = new StringPair();
    		    	JSONObject response = msgHandler.handleMessage(nextRequest,outSp);

        	    	// Parse the response if it answers this message
        	    	if (response.has("PConnMsgID") == true && AppSettings.messageId.equals(response.get("PConnMsgID")) == true) {

	        			if (response.has("Pages") == true) {

	        				// Open each returned page
	        				JSONArray pages = response.getJSONArray("Pages");
	        				for (int i=0; i < pages.length(); i++) {

	        					JSONObject jsonTable = pages.getJSONObject(i);

	        			        // Open the page in a new list activity
	        			        Intent pageIntent = new Intent(this, PCListActivity.class);
	        			        pageIntent.putExtra("Page", jsonTable.toString());
	        			        pageIntent.putExtra("Request", nextRequest.toString());
	        			        this.startActivity(pageIntent);
	        			        // The new page replaces this one, so paging does not stack
	        			        // activities.
	        			        finish();

	        				}

	        			}

        	    	}

    			}

    		}

    	} catch (Exception e) {

    		Toast.makeText(getApplicationContext(), "ClickNext: " + e.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * Clicking this button requests the previous page of data for the current request
     */
    public void onClickPrevious(View view) {

    	try {

    		// Process new request which includes the Previous command
    		if (request != null) {

    			JSONObject previousRequest = new JSONObject(request.toString());

    			// Read existing messageID and pass into new message
    			AppSettings.messageId = request.getString("PConnMsgID");

    			// Read and add Context if available
    			if (page.has("Context") == true) {
    				previousRequest.put("PConnContext", page.getJSONArray("Context"));
    			}

    			// Flag message as Previous
    			previousRequest.put("PConnPrevious", "Yes");

    			// Only one direction flag may be present. A Previous built from a Next request
    			// would otherwise carry both.
    			if (previousRequest.has("PConnNext")) {
    				previousRequest.remove("PConnNext");
    			}

    	    	// Request data from either a local MessageHandler or via a wifi network
    	    	if (AppSettings.host.trim().equals("") == true) {

    		    	MessageHandler msgHandler = new MessageHandler();
    		    	StringPair outSp = new StringPair();
    		    	JSONObject response = msgHandler.handleMessage(previousRequest,outSp);

        	    	// Parse the response if it answers this message
        	    	if (response.has("PConnMsgID") == true && AppSettings.messageId.equals(response.get("PConnMsgID")) == true) {

	        			if (response.has("Pages") == true) {

	        				// Open each returned page
	        				JSONArray pages = response.getJSONArray("Pages");
	        				for (int i=0; i < pages.length(); i++) {

	        					JSONObject jsonTable = pages.getJSONObject(i);

	        			        // Open the page in a new list activity
	        			        Intent pageIntent = new Intent(this, PCListActivity.class);
	        			        pageIntent.putExtra("Page", jsonTable.toString());
	        			        pageIntent.putExtra("Request", previousRequest.toString());
	        			        this.startActivity(pageIntent);
	        			        // As with Next, the new page replaces this one.
	        			        finish();

	        				}

	        			}

        	    	}

    			} else {

    				// Make progress bar visible
    				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    				progressBar.setVisibility(View.VISIBLE);
    				finishAfterReply = true;

    				// Encrypt message
    				requestMsg.setPConnMsg(PConnCrypto.encryptMessage(previousRequest));

    				// Start thread
    				SendReceiveTask task = new SendReceiveTask(this);
    		    	task.execute("");

    			}

    		}

    	} catch (Exception e) {

    		Toast.makeText(getApplicationContext(), "ClickPrevious: " + e.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * Handler for the Refresh ActionBar button, activated from the Agent GUI to re-run the last
     * query
     */
    public void onClickRefresh(View view) {

    	try {

    		// Re-run the last message that was sent to allow the user to refresh the data on screen
    		if (request != null) {

    			// Assign the request id from the previous request
    			AppSettings.messageId = request.getString("PConnMsgID");

    	    	// Request data from either a local MessageHandler or via a wifi network
    	    	if (AppSettings.host.trim().equals("") == true) {

    	    		MessageHandler msgHandler = new MessageHandler();
    	    		StringPair outSp = new StringPair();
    	    		// The local reply replaces agentConfig, so any styles it carries are applied
    	    		// before the pages are opened.
    	    		agentConfig = msgHandler.handleMessage(request,outSp);

        	    	// Parse the response if it answers this message
        	    	if (agentConfig.has("PConnMsgID") == true && AppSettings.messageId.equals(agentConfig.get("PConnMsgID")) == true) {

        	    		loadAgentStyles();

	        			if (agentConfig.has("Pages") == true) {

	        				// Open each returned page
	        				JSONArray pages = agentConfig.getJSONArray("Pages");
	        				for (int i=0; i < pages.length(); i++) {

	        					JSONObject jsonTable = pages.getJSONObject(i);

	        			        // Open the page in a new list activity
	        			        Intent pageIntent = new Intent(this, PCListActivity.class);
	        			        pageIntent.putExtra("Page", jsonTable.toString());
	        			        pageIntent.putExtra("Request", request.toString());
	        			        this.startActivity(pageIntent);
	        			        finish();

	        				}

	        			}

        	    	}

    			} else {

    				// Make progress bar visible
    				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    				progressBar.setVisibility(View.VISIBLE);
    				finishAfterReply = true;

    				// Encrypt message
    				requestMsg.setPConnMsg(PConnCrypto.encryptMessage(request));

    				// Start thread
    				SendReceiveTask task = new SendReceiveTask(this);
    		    	task.execute("");

    			}

    		}

    	} catch (Exception e) {

    		Toast.makeText(getApplicationContext(), "ClickRefresh: " + e.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * Handler for the Rotate ActionBar button, activated from the Agent GUI to rotate the rows
     * within the display to columns
     */
    public void onClickRotate(View view) {

    	try {

    		// Rotation works on a copy of the page. The "Rotate" flag is toggled and the page is
    		// reopened with the same request, and this instance is finished so the rotated view
    		// takes its place.
    		JSONObject rotatedPage = new JSONObject(page.toString());

			// Set page to rotated and re-invoke call chain
			if (rotatedPage.has("Rotate")) {
				if ("Yes".equals(rotatedPage.get("Rotate"))) {
					rotatedPage.put("Rotate", "No");
				} else {
					rotatedPage.put("Rotate", "Yes");
				}
			} else {
				rotatedPage.put("Rotate", "Yes");
			}

			// Make progress bar visible
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);

			// Reopen the page with the new rotate setting
			openPage(request, rotatedPage);
			// Finishing after openPage keeps only the rotated copy on the stack.
			finish();

    	} catch (Exception ex) {

    		Toast.makeText(getApplicationContext(), "ClickRotate: " + ex.getMessage(), Toast.LENGTH_SHORT).show();

    	}

    }

    /**
     * Each step scales the shared text size by 1.1, so 20px becomes 22px, and ZoomOut brings it
     * back to 20px. The size is stored in AppSettings, so other open pages pick it up in onResume.
     */
    public void onClickZoomIn(View view) {

    	AppSettings.textSize = AppSettings.textSize * 1.1f;
		for (int i=0; i < elementIds.size(); i++) {
			EditText cell = (EditText)findViewById(elementIds.get(i));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
		}

    }

    /**
     * Dividing by the same factor as ZoomIn undoes one step.
     */
    public void onClickZoomOut(View view) {

    	AppSettings.textSize = AppSettings.textSize / 1.1f;

		for (int i=0; i < elementIds.size(); i++) {
			EditText cell = (EditText)findViewById(elementIds.get(i));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
		}

    }

    /**
     * Publish the contents of the EditText selected by long click to the Android Clipboard
     * @param item The selected menu item, its id is the id of the cell
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

    	ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// The menu item id is the id of the long-pressed cell, set in onCreateContextMenu. That is
		// how the cell is found again here.
		EditText cell = (EditText)findViewById(item.getItemId());

    	if ("Copy".equals(item.getTitle())) {
    		if (clipboard.hasText()) {
        		// Clipboard entries build up separated by ", ". With "a" on the clipboard, Copy
        		// "b" gives a, b; Quote gives a, "b"; Bracket gives a, [b].
        		clipboard.setText(clipboard.getText() + ", " + cell.getText().toString());
    		} else {
        		clipboard.setText(cell.getText().toString());
    		}
    	} else if ("Quote".equals(item.getTitle())) {
    		if (clipboard.hasText()) {
        		clipboard.setText(clipboard.getText() + ", \"" + cell.getText().toString() + "\"");
    		} else {
        		clipboard.setText("\"" + cell.getText().toString() + "\"");
    		}
    	} else if ("Bracket".equals(item.getTitle())) {
    		if (clipboard.hasText()) {
        		clipboard.setText(clipboard.getText() + ", [" + cell.getText().toString() + "]");
    		} else {
        		clipboard.setText("[" + cell.getText().toString() + "]");
    		}
    	} else if ("Clear".equals(item.getTitle())) {
    		clipboard.setText("");
    	}

        return true;

    }

    /**
     * Renders the page passed in the Intent extras
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Force use of IPV4 at the VM level manually, has to be done before anything else networking
		System.setProperty("java.net.preferIPv6Addresses", "false");

		// The fixed-width font is loaded first and applied to cells only when the page asks for
		// "Fixed".
		Typeface lucida = Typeface.createFromAsset(getAssets(), "fonts/Lucida Console.ttf");

		// Execute standard onCreate code
		super.onCreate(savedInstanceState);

		// Set up views
		setContentView(R.layout.activity_list);

		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// If this is the local handler then set up its config
		if (AppSettings.host.trim().equals("") == true) {
			File root = Environment.getExternalStorageDirectory();

			// Create config for MessageHandler
			AppConfig.pagingEnabled = true;
			AppConfig.cellsPerPage = 128;
			AppConfig.databaseEnabled = false;
			AppConfig.databaseEditable = true;
			AppConfig.odbcEnabled = false;
			AppConfig.databaseType = "SQLite";
			AppConfig.databaseServer = "";
			AppConfig.databasePort = "";
			AppConfig.databaseInstance = "";
			AppConfig.databaseName = "";
			AppConfig.odbcDsn = "";
			AppConfig.databaseUser = "";
			AppConfig.databasePassword = "";
			// Local scripts are read from folders named after the port under the pocketconn
			// directory on external storage.
			AppConfig.databaseScriptFolder = root.getAbsolutePath() +
            "/pocketconn/Port " + AppSettings.port + "/DB Scripts";
			AppConfig.fileEnabled = true;
			AppConfig.fileEditable = true;
			AppConfig.extraOptions = "";
			AppConfig.fileExtensions[0] = "txt";
			AppConfig.fileExtensions[1] = "ini";
			AppConfig.fileExtensions[2] = "sql";
			AppConfig.fileExtensions[3] = "log";
			AppConfig.fileExtensions[4] = "bat";
			AppConfig.fileExtensions[5] = "csv";
			AppConfig.saved = true;
			AppConfig.cancelled = true;

			AppConfig.fileScriptFolder = root.getAbsolutePath() + "/pocketconn/Port " + AppSettings.port + "/File Scripts";
			// In local mode the five style settings must hold integers. These lines run before the
			// try below, so a NumberFormatException here is not caught by it.
			AppConfig.header1Style = Integer.parseInt(AppSettings.header1Style);
			AppConfig.header2Style = Integer.parseInt(AppSettings.header2Style);
			AppConfig.header3Style = Integer.parseInt(AppSettings.header3Style);
			AppConfig.text1Style = Integer.parseInt(AppSettings.text1Style);
			AppConfig.text2Style = Integer.parseInt(AppSettings.text2Style);
			AppConfig.databaseCategory = "Local Database";
			AppConfig.fileCategory = "Local Files";
		}

    	// Format and display message data
    	JSONObject row = new JSONObject();
    	JSONArray rows = new JSONArray();
    	JSONArray values;

		String activeStyle = AppSettings.header1Style;

		try {

			// Get the message body, note that this is a JSON object
			Bundle bundle = this.getIntent().getExtras();
			// An "AgentName" extra overrides the stored agent name in the window title.
			if (bundle.containsKey("AgentName")) {
				setTitle("Pocket Conn - " + bundle.getString("AgentName"));
			} else {
				setTitle("Pocket Conn - " + AppSettings.agentName);
			}
			// "Page" must be present. A missing extras bundle or page throws, and the error dialog
			// below is shown.
			page = new JSONObject(bundle.getString("Page"));

			if (bundle.containsKey("Request")) {
				request = new JSONObject(bundle.getString("Request"));
			} else {
				// Without a "Request" extra, request stays null for paging and refresh.
				request = null;
			}

			// Check form controls, setup accordliy
			TableLayout layout = (TableLayout)findViewById(R.id.scrollContent);

			Typeface fx = Typeface.createFromAsset(getAssets(), "fonts/Guifx v2 Transports.ttf");

			Button actionButton = (Button)findViewById(R.id.BtnExit);
			actionButton.setTypeface(fx);

			actionButton = (Button)findViewById(R.id.BtnRotate);
			actionButton.setTypeface(fx);

			actionButton = (Button)findViewById(R.id.BtnZoomIn);
			actionButton.setTypeface(fx);

			actionButton = (Button)findViewById(R.id.BtnZoomOut);
			actionButton.setTypeface(fx);

			actionButton = (Button)findViewById(R.id.BtnPrevious);
			actionButton.setTypeface(fx);

			actionButton = (Button)findViewById(R.id.BtnNext);
			actionButton.setTypeface(fx);

			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, -2.0f);

			// The key only needs to be present, whatever its value, to count as a trial and show
			// the trial toast.
			if (page.has("Trial")) {
				trial = true;
			}

			if (page.has("Next")) {
				if ("Yes".equals(page.getString("Next"))) {
					findViewById(R.id.BtnNext).setVisibility(View.VISIBLE);
				}
			}

			if (page.has("Previous")) {
				if ("Yes".equals(page.getString("Previous"))) {
					findViewById(R.id.BtnPrevious).setVisibility(View.VISIBLE);
				}
			}

			if (page.has("Type")) {
				if ("Form".equals(page.getString("Type"))) {
					isForm = true;
					// Forms have ZoomOut disabled.
					findViewById(R.id.BtnZoomOut).setClickable(false);
				}
			}

			// Set graph type to graph type from message if set
			if (page.has("GraphType")) {
				graphType = page.getString("GraphType").toLowerCase();
			}

			// Set graph calculation to calculation from message if set
			if (page.has("GraphCalc")) {
				graphCalc = page.getString("GraphCalc").toLowerCase();
			}

			// Set graph X axis column if set, the only parts of the UI which are hooked to this are
			// the ability to select graph on the ActionBar
			if (page.has("GraphX")) {
				// GraphX and GraphY must be integer strings. 0 or an absent key means no axis,
				// which keeps the graph button inactive.
				graphX = Integer.parseInt(page.getString("GraphX"));
			} else {
				graphX = 0;
			}

			// Set graph Y axis column if set
			if (page.has("GraphY")) {
				graphY = Integer.parseInt(page.getString("GraphY"));
			}

			// Enable the graph button only when an X axis column is set
			if (graphX == 0) {
				findViewById(R.id.BtnGraph).setClickable(false);
			} else {
				findViewById(R.id.BtnGraph).setClickable(true);
			}

			// Read title and subtitle values from screen and assign if supplied
			TextView title = (TextView)findViewById(R.id.TxtTitle);
			if (page.has("Title")) {
				title.setText(page.getString("Title"));
			} else {
				title.setText("Pocket Conn");
			}
			TextView subtitle = (TextView)findViewById(R.id.TxtSubtitle);
			if (page.has("Subtitle")) {
				subtitle.setText(page.getString("Subtitle"));
			} else {
				if (isForm) {
					subtitle.setText("Tap to Update");
				} else {
					subtitle.setText("Tap to Select");
				}
			}

			// Set lucida font if requested in message
			boolean fixed = false;
			if (page.has("Font")) {
				if ("Fixed".equals(page.getString("Font"))) {
					fixed = true;
				}
			}

			// Set rotate value if requested in message
			if (page.has("Rotate")) {
				if ("Yes".equals(page.getString("Rotate"))) {
					rotated = true;
				}
			}

			// Set KPI set in message to be used on all icons
			if (page.has("KPISet")) {
				kpiSet = page.getString("KPISet").toLowerCase();
			}
			if (page.has("KPIRed")) {
				kpiRed = page.getString("KPIRed");
			}
			if (page.has("KPIGreen")) {
				kpiGreen = page.getString("KPIGreen");
			}
			if (page.has("KPIColumn")) {
				kpiColumn = page.getInt("KPIColumn");
			}

			// Set pivot if applicable
			if (page.has("Pivot")) {
				pivotColumn = Integer.parseInt(page.getString("Pivot"));
			}

			// Check if rotation enabled
			if (rotated == false) {

				if (page.has("Rows")) {

					rows = page.getJSONArray("Rows");
					int rowIndex = 0;
					int cellCount = 0;

					for (int i = 0; i < rows.length(); i++) {

						row = rows.getJSONObject(i);
						rowIndex++;
						// Cell ids are derived from the row, which leaves room for 9998 value
						// cells per row before they run into the next row's ids. The KPI cell
						// takes rowId+1 and value column j takes rowId+j+2, so row 3, column 0
						// gets 30002. ZoomIn, ZoomOut and Reset Font find cells again only through
						// these ids.
						int rowId = rowIndex * 10000;

						values = row.getJSONArray("Values");

						// Check if maximum display items will be exceeded yet
						cellCount = cellCount + values.length();
						// AppSettings.maxCellCount acts as the cap on the running total of cells
						// across all rows. Rows are checked before they are added, so rows already
						// rendered stay on screen. With a cap of 100 and 30 values per row, three
						// rows (90 cells) are shown; the fourth would bring the total to 120, so
						// it stops there.
						if (cellCount > AppSettings.maxCellCount) {

							// Warn that the reply is truncated
				            AlertDialog msgWarningBox = new AlertDialog.Builder(this).create();
				            msgWarningBox.setTitle("Warning!");
				            msgWarningBox.setMessage("Agent reply exceeds maximum element count of " + AppSettings.maxCellCount + "\n" + "Displaying truncated reply");
				            msgWarningBox.setCancelable(true);
				            msgWarningBox.setButton("OK", new ListCancelDialogListener(this));
				            msgWarningBox.show();

				            break;

				        }

						TableRow tr = new TableRow(this);
						tr.setId(rowId);
						tr.setLayoutParams(rowParams);

						boolean grid = true;
						if (row.has("Grid")) {
							String setting = row.getString("Grid").toLowerCase();
							// A grid is drawn unless Grid is "false", "no" or "0", compared
							// ignoring case.
							if ("false".equals(setting) | "no".equals(setting) | "0".equals(setting)) {
								grid = false;
							}
						}

						String style = "";
						if (row.has("Style")) {
							style = row.getString("Style");
						}

						if (row.has("KPI")) {
							String kpi = row.getString("KPI");
							EditText label = new EditText(this);
						    // Each KPI cell is listed in elementIds like every other cell, so zoom
						    // also resizes it.
						    label.setId(rowId+1);
							if (AppSettings.textSize != AppSettings.defaultTextSize) {
								label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
							}
							elementIds.add(rowId+1);
							if (isForm) {
								label.setClickable(false);
								// In forms no cell is clickable, and odd rows, the field headers,
								// are not focusable. Only the even value rows can be edited.
								if (rowIndex % 2 != 0) {
									label.setFocusable(false);
								}
							} else {
								label.setFocusable(false);
								if (rowIndex == 1) {
									label.setOnClickListener(headerClickListener);
									label.setOnLongClickListener(kpiLongClickListener);
								} else {
									label.setOnClickListener(cellClickListener);
								}
							}

							label = styleCell(label, style, grid, rowIndex, isForm);
							label = applyKpiIcon(label, kpi, kpiSet);

					  	 	tr.addView(label);

						}

						for (int j = 0; j < values.length(); j++) {

							EditText label = new EditText(this);
						    // Value cells always take the shared text size. KPI cells above only
						    // do so when the size differs from the default.
						    label.setId(rowId+j+2);
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
							elementIds.add(rowId+j+2);
							// The header cells of the X and Y graph columns are marked with a
							// superscript x or y. These checks compare j+1 because graphX and
							// graphY are 1-based.
							if (rowIndex == 1 & j+1 == graphX) {
								label.setText(Html.fromHtml(values.getString(j) + "<sup><font color=#FF8C00><small>" + " x" + "</small></font></sup>"));
							} else if (rowIndex == 1 & j+1 == graphY) {
								label.setText(Html.fromHtml(values.getString(j) + "<sup><font color=#FF8C00><small>" + " y" + "</small></font></sup>"));
							} else {
								if ("".equals(values.getString(j))) {
									label.setText(" ");
								} else {
									label.setText(values.getString(j));
								}
							}

							// Set gravity based on whether this appears to be numeric data or not
							Boolean numeric = values.getString(j).matches("([0-9\\.,$%\\-\\+]*)");
							// Numeric-looking text such as "1,234.50" or "-5%" is right-aligned.
							// Text like "abc", an empty cell or a lone space is left-aligned.
							if ("".equals(values.getString(j))) { numeric = false; }
							if (" ".equals(values.getString(j)) == false & numeric == true) {
								label.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
							} else {
								label.setGravity(Gravity.LEFT | Gravity.BOTTOM);
							}

							label.setLayoutParams(cellParams);

							if (isForm) {
								label.setClickable(false);
								if (rowIndex % 2 != 0) {
									label.setFocusable(false);
								}
							} else {
								label.setFocusable(false);
								if (rowIndex == 1) {
									label.setOnClickListener(headerClickListener);
									label.setOnLongClickListener(headerLongClickListener);
								} else {
									label.setOnClickListener(cellClickListener);
									label.setOnLongClickListener(cellLongClickListener);
								}
							}

							// Columns before the pivot column keep the header row style
							if (rowIndex == 1) {
								// activeStyle holds the header row's style. In a pivot page the
								// columns before pivotColumn keep that look on every row.
								activeStyle = style;
							}
							// Columns from the pivot column onwards use the row's own style.
							if (j+1 < pivotColumn) {
								label = styleCell(label, activeStyle, grid, rowIndex, isForm);
							} else {
								label = styleCell(label, style, grid, rowIndex, isForm);
							}

							if (fixed) {
								label.setTypeface(lucida, Typeface.NORMAL);
							}

						  	tr.addView(label);

						}

				   		layout.addView(tr, rowParams);

					}

				}

			} else {

				if (page.has("Rows")) {

					rows = page.getJSONArray("Rows");
					int rowIndex = 0;
					int cellCount = 0;

					for (int i = 0; i < rows.length(); i++) {

						row = rows.getJSONObject(i);
						rowIndex++;
						int rowId = rowIndex * 10000;

						values = row.getJSONArray("Values");

						// Check if maximum display items will be exceeded yet
						cellCount = cellCount + values.length();
						if (cellCount > AppSettings.maxCellCount) {

							// Warn that the reply is truncated
				            AlertDialog msgWarningBox = new AlertDialog.Builder(this).create();
				            msgWarningBox.setTitle("Warning!");
				            msgWarningBox.setMessage("Agent reply exceeds maximum element count of " + AppSettings.maxCellCount + "\n" + "Displaying truncated reply");
				            msgWarningBox.setCancelable(true);
				            msgWarningBox.setButton("OK", new RotatedTruncationWarningListener(this));
				            msgWarningBox.show();

				            break;

				        }

						boolean grid = true;
						if (row.has("Grid")) {
							String setting = row.getString("Grid");
							if ("no".equalsIgnoreCase(setting)) {
								grid = false;
							} else if ("0".equalsIgnoreCase(setting)) {
								grid = false;
							} else if ("false".equalsIgnoreCase(setting)) {
								grid = false;
							}
						}

						String style = "";
						if (row.has("Style")) {
							style = row.getString("Style");
						}

						if (row.has("KPI")) {

							TableRow tr;
							// When rotated, the header row creates a single shared row with id 1
							// for all KPI cells, and every later row appends its KPI cell to it.
							// This turns the KPI column into a KPI row.
							if (rowIndex == 1) {
								tr = new TableRow(this);
								tr.setId(1);
								tr.setLayoutParams(rowParams);
					            layout.addView(tr, rowParams);
					        } else {
								tr = (TableRow)findViewById(1);
							}

							String kpi = row.getString("KPI");
							EditText label = new EditText(this);
						    label.setId(rowId+1);
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
							elementIds.add(rowId+1);
							if (isForm) {
								label.setClickable(false);
								if (rowIndex % 2 != 0) {
									label.setFocusable(false);
								}
							} else {
								label.setFocusable(false);
								if (rowIndex == 1) {
									label.setOnClickListener(headerClickListener);
									label.setOnLongClickListener(kpiLongClickListener);
								} else {
									label.setOnClickListener(cellClickListener);
								}
							}

							label = styleCell(label, style, grid, rowIndex, isForm);
							label = applyKpiIcon(label, kpi, kpiSet);

					  	 	tr.addView(label);

						}

						for (int j = 0; j < values.length(); j++) {

							TableRow tr;
							if (rowIndex == 1) {
								tr = new TableRow(this);
								// Rotation builds one table row per source column, with id j+10.
								// The header row creates these rows, and each later row looks them
								// up by that id and appends its value. The result is that every
								// source row becomes a column.
								tr.setId(j+10);
								tr.setLayoutParams(rowParams);
								layout.addView(tr, rowParams);
							} else {
								tr = (TableRow)findViewById(j+10);
							}

							EditText label = new EditText(this);
						    // Rotated cells use rowId+j+2, as in the unrotated layout, so the KPI
						    // cell keeps rowId+1. Zooming finds them through elementIds.
						    label.setId(rowId+j+2);
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
							elementIds.add(rowId+j+2);
							if ("".equals(values.getString(j))) {
								label.setText(" ");
							} else {
								label.setText(values.getString(j));
							}

							// Set gravity based on whether this appears to be numeric data or not
							Boolean numeric = values.getString(j).matches("([0-9\\.,$%\\-\\+]*)");
							if ("".equals(values.getString(j))) { numeric = false; }
							if (" ".equals(values.getString(j)) == false & numeric == true) {
								label.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
							} else {
								label.setGravity(Gravity.LEFT | Gravity.BOTTOM);
							}

							label.setLayoutParams(cellParams);

							if (isForm) {
								label.setClickable(false);
								if (rowIndex % 2 != 0) {
									label.setFocusable(false);
								}
							} else {
								label.setFocusable(false);
								if (rowIndex == 1) {
									label.setOnClickListener(headerClickListener);
								} else {
									label.setOnClickListener(cellClickListener);
									label.setOnLongClickListener(cellLongClickListener);
								}
							}

							label = styleCell(label, style, grid, rowIndex, isForm);

						  	tr.addView(label);

						}

					}

				}

			}

			if (page.has("Action1")) {

				int actionNumber=1;

				TableRow tr = new TableRow(this);
				// The action row has its own fixed id, far above the per-row ids of ordinary
				// tables.
				tr.setId(10000000);
				tr.setLayoutParams(rowParams);
				tr.setPadding(0, 5, 0, 5);
		      	layout.addView(tr, rowParams);

		        LinearLayout actionsRow = new LinearLayout(this);
		        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		        actionsRow.setLayoutParams(layoutParams);
		        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
		        actionsRow.setGravity(Gravity.CENTER_HORIZONTAL);
		        tr.addView(actionsRow);

				// Every button shares actionClickListener and is told apart by its text.
				while (page.has("Action" + actionNumber)) {

					Button button = new Button(this);
					button.setText(page.getString("Action" + actionNumber));
					button.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, 1.0f));
					button.setOnClickListener(actionClickListener);
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gridstyle2odd_list));
					button.setTextColor(getResources().getColor(R.color.Black));
					actionsRow.addView(button);

					actionNumber++;

				}

				// The loop leaves actionNumber one past the last action. With Action1 to Action3 it
				// ends at 4, and after the decrement the weight sum is 3, so each button gets a
				// third of the row.
				actionNumber--;
				actionsRow.setWeightSum(actionNumber);

			}

			layout.setStretchAllColumns(true);

			ProgressBar p = (ProgressBar)findViewById(R.id.progressBar);
			p.setVisibility(View.INVISIBLE);

			// If trial version then display warning toast
			if (trial == true) {
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				LayoutInflater infl = getLayoutInflater();
				View view = infl.inflate(R.layout.toasttrial, null);
				toast.setView(view);
				toast.show();
			}

	    } catch (Exception ex) {

			ProgressBar p = (ProgressBar)findViewById(R.id.progressBar);
			p.setVisibility(View.INVISIBLE);

			AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
			alert.setTitle("Error!");
			alert.setMessage("Something unexpected has happened onCreate" + "\n" + "Error: " + ex.getMessage());
			alert.setCancelable(true);
			alert.setButton("OK", new PageRenderErrorListener(this));
			alert.show();

	    }

	}

    /**
     * Each long-pressed view is treated as a cell; its text becomes the menu header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        EditText cell = (EditText) v;

        menu.setHeaderTitle(cell.getText().toString());
        // All four items carry the cell's id, so onContextItemSelected can find the cell. The
        // items are told apart by their title.
        menu.add(Menu.NONE, cell.getId(), Menu.NONE, "Copy");
        menu.add(Menu.NONE, cell.getId(), Menu.NONE, "Quote");
        menu.add(Menu.NONE, cell.getId(), Menu.NONE, "Bracket");
        menu.add(Menu.NONE, cell.getId(), Menu.NONE, "Clear");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 to 6 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Graph Type");
		menu.add(Menu.NONE, 2, Menu.NONE, "Graph Calculation");
		menu.add(Menu.NONE, 3, Menu.NONE, "KPI");
		menu.add(Menu.NONE, 4, Menu.NONE, "Reset Font");
		menu.add(Menu.NONE, 5, Menu.NONE, "Agents");
		menu.add(Menu.NONE, 6, Menu.NONE, "Exit");

		return true;

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean handled = false;
    	int checkedItem;
    	String[] selection;

    	// Retrieve and process options
    	switch (item.getItemId()) {
	        case 1:

				String[] charts = new String[4];
				charts[0] = "Bar";
				charts[1] = "HBar";
				charts[2] = "Line";
				charts[3] = "Pie";
				// The same one-element array is handed to both the choice listener and the OK
				// listener. The picked entry is passed between them through it.
				selection = new String[] { graphType };

			    AlertDialog.Builder chartBuilder = new AlertDialog.Builder(this);
			    checkedItem = 0;
			    if ("bar".equals(graphType)) {
			    	checkedItem = 0;
				} else if ("hbar".equals(graphType)) {
			    	checkedItem = 1;
				} else if ("line".equals(graphType)) {
			    	checkedItem = 2;
				} else if ("pie".equals(graphType)) {
			    	checkedItem = 3;
				}
			    chartBuilder.setTitle("Graph Type");
			    chartBuilder.setSingleChoiceItems(charts, checkedItem, new ChartTypeChoiceListener(this, selection));

			    chartBuilder.setPositiveButton("OK", new ChartTypeApplyListener(this, selection));

			    chartBuilder.show();

	        	return true;

	        case 2:

				String[] aggregates = null;
				// Sum and Average need a Y column, so without one only Count is offered.
				if (graphY == 0) {
					aggregates = new String[1];
					aggregates[0] = "Count";
				} else {
					aggregates = new String[3];
					aggregates[0] = "Count";
					aggregates[1] = "Sum";
					aggregates[2] = "Average";
				}
				selection = new String[] { graphCalc };


			    AlertDialog.Builder aggBuilder = new AlertDialog.Builder(this);
			    checkedItem = 1;
			    if ("avg".equals(graphCalc)) {
			    	checkedItem = 2;
				} else if ("sum".equals(graphCalc)) {
			    	checkedItem = 1;
				} else if ("count".equals(graphCalc)) {
			    	checkedItem = 0;
				}
			    aggBuilder.setTitle("Graph Calculation");
			    aggBuilder.setSingleChoiceItems(aggregates, checkedItem, new AggregateChoiceListener(this, selection));

			    aggBuilder.setPositiveButton("OK", new AggregateApplyListener(this, selection));

			    aggBuilder.show();

	        	return true;

	        case 3:

	        	Typeface guifx = Typeface.createFromAsset(getAssets(), "fonts/Guifx v2 Transports.ttf");
	        	Typeface smif = Typeface.createFromAsset(getAssets(), "fonts/smif.ttf");

				try {

			    	AlertDialog.Builder builder = new AlertDialog.Builder(PCListActivity.this);
			    	builder.setTitle("KPI Set");

			        LayoutInflater inflater = getLayoutInflater();
			        View view = inflater.inflate(R.layout.kpiform, null);
			        builder.setView(view);


					TextView text = (TextView)view.findViewById(R.id.arrows1);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.arrows2);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.arrows3);
					text.setTypeface(guifx, Typeface.NORMAL);

					text = (TextView)view.findViewById(R.id.square1);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.square2);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.square3);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.square4);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.square5);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.square6);
					text.setTypeface(guifx, Typeface.NORMAL);

					text = (TextView)view.findViewById(R.id.circle1);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.circle2);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.circle3);
					text.setTypeface(guifx, Typeface.NORMAL);

					text = (TextView)view.findViewById(R.id.smiley1);
					text.setTypeface(smif, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.smiley2);
					text.setTypeface(smif, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.smiley3);
					text.setTypeface(smif, Typeface.NORMAL);

					text = (TextView)view.findViewById(R.id.fire1);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.fire2);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.fire3);
					text.setTypeface(guifx, Typeface.NORMAL);

					text = (TextView)view.findViewById(R.id.tick1);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.tick2);
					text.setTypeface(guifx, Typeface.NORMAL);
					text = (TextView)view.findViewById(R.id.tick3);
					text.setTypeface(guifx, Typeface.NORMAL);

					if (kpiSet.equals("arrow")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_arrow);
						button.setChecked(true);
					} else if (kpiSet.equals("check")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_check);
						button.setChecked(true);
					} else if (kpiSet.equals("circle")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_circle);
						button.setChecked(true);
					} else if (kpiSet.equals("flame")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_flame);
						button.setChecked(true);
					}else if (kpiSet.equals("smile")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_smile);
						button.setChecked(true);
					}else if (kpiSet.equals("square")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_square);
						button.setChecked(true);
					}else if (kpiSet.equals("thumb")) {
						RadioButton button = (RadioButton) view.findViewById(R.id.radio_setkpiset_thumb);
						button.setChecked(true);
					}

					// Set up OnClick listener for OK button
					builder.setPositiveButton("OK", new KpiSetClickListener(this, view));
			    	builder.show();

				} catch (Exception e) {

					AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
					alert.setTitle("Error!");
					alert.setMessage("Something unexpected has happened 2" + "\n" + "Error: " + e.getMessage());
					alert.setCancelable(true);
					alert.setButton("OK", new KpiSetErrorListener(this));
					alert.show();

				}

		    	return true;

	        case 4:

	    		// Reset Font goes back to the default size on this page. Other pages follow in
	    		// their own onResume.
	    		AppSettings.textSize = AppSettings.defaultTextSize;
	    		for (int i=0; i < elementIds.size(); i++) {
	    			EditText cell = (EditText)findViewById(elementIds.get(i));
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
				}

	        	return true;

	        case 5:

	        	showAgentList();

	        	return true;

	        case 6:

   	    		// Exit unwinds the whole task. Every non-root activity finishes in onResume, and
   	    		// the root ends the process.
   	    		AppSettings.exitRequested = true;
	    	    finish();

	        	return true;

			default:
				handled = super.onOptionsItemSelected(item);
    	}

		return handled;

    }

    @Override
    protected void onResume() {

		super.onResume();

    	try {

    	    // Exit when requested
    	    // exitRequested is never cleared here, so every activity that resumes afterwards also
    	    // finishes.
    	    if (AppSettings.exitRequested == true) {
    	    	if (isTaskRoot() == true) {

    				System.exit(0);

    			} else {

    				finish();

    			}
    	    }
    	    if (isTaskRoot() == false & AppSettings.returningHome == true) {
    	    	finish();
    	    }
    	    // A pending connect finishes every non-root activity, so the login request is sent
    	    // from the root below.
    	    if (isTaskRoot() == false & AppSettings.connectPending == true) {
    	    	finish();
    	    }

    	    // Resize existing elements
    	    if (elementIds.size() > 0) {
	    	    EditText cell = (EditText)findViewById(elementIds.get(0));
	    	    // Only the first cell is compared. If it already has the shared size, all the
	    	    // cells are assumed to match.
	    	    if (cell.getTextSize() != AppSettings.textSize) {
	    			for (int i=0; i < elementIds.size(); i++) {
	    				cell = (EditText)findViewById(elementIds.get(i));
	    				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSize);
	    			}
	    	    }
    	    }

    	    // Reload the agent list when it has changed
    	    if (page.has("Connector")) {
    	    	if ("Pocket Conn Internal".equals(page.getString("Connector"))) {
    	    		if (page.has("Service")) {
    	    			if ("Select Agent".equals(page.getString("Service"))) {
    	    				// An agent save or delete sets refreshNeeded. The list is rebuilt in a
    	    				// new activity and this stale copy closes itself.
    	    				if (AppSettings.refreshNeeded == true) {
    	    					showAgentList();
	    	    				finish();
    	    				}
    	    			}
    	    		}
    	    	}
    	    }

			// If a Connect Agent is pending, start the connection from the root activity
    		if (isTaskRoot() == true) {
    			// Once the root is reached, the returningHome unwinding started by the home button is
    			// over.
    			AppSettings.returningHome = false;
    			if (AppSettings.connectPending == true) {
    				AppSettings.connectPending = false;
			    	try {

	    				ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    				progressBar.setVisibility(View.VISIBLE);

	    		    	// Build the authentication message
				    	String deviceUid = Build.BRAND + "-" + Build.MODEL + ":";
				    	Date date = new Date();
				    	agentConfig = new JSONObject();
				    	AppSettings.messageId = deviceUid + date.getTime();
				    	agentConfig.put("PConnMsgID", AppSettings.messageId);
				    	// PConnGetServices carries the stored username and password and serves as
				    	// the login. Its reply pages replace the root view.
				    	agentConfig.put("PConnService", "PConnGetServices");
				    	agentConfig.put("PConnUsername", AppSettings.username);
				    	agentConfig.put("PConnPassword", AppSettings.password);

						finishAfterReply = true;

				    	// Authenticate
	    		    	// Request data from either a local MessageHandler or via a wifi network
	    		    	if (AppSettings.host.trim().equals("") == true) {

	    		    		MessageHandler msgHandler = new MessageHandler();
	    		    		StringPair outSp = new StringPair();
	    		    		JSONObject response = msgHandler.handleMessage(agentConfig, outSp);

	                	    	// Parse the response if it answers this message
	                	    	if (response.has("PConnMsgID") == true && AppSettings.messageId.equals(response.get("PConnMsgID")) == true) {

	    		        			if (response.has("Pages") == true) {

	    		        				// Open each returned page
	    		        				JSONArray pages = response.getJSONArray("Pages");
	    		        				for (int iteratePage=0; iteratePage < pages.length(); iteratePage++) {

	    		        					JSONObject jsonTable = pages.getJSONObject(iteratePage);

	    		        			        // Open the page in a new list activity
	    		        			        Intent pageIntent = new Intent(this, PCListActivity.class);
	    		        			        pageIntent.putExtra("Page", jsonTable.toString());
	    		        			        pageIntent.putExtra("Request", agentConfig.toString());
	    		        			        this.startActivity(pageIntent);
	    		        			        finish();

	    		        				}
	    		        			}
	                	    	}

	    		    	} else {

	    			    	// Encrypt message
	    			    	requestMsg.setPConnMsg(PConnCrypto.encryptMessage(agentConfig));

	    			    	// Start thread
	    			    	SendReceiveTask task = new SendReceiveTask(this);
	    			    	task.execute("");

	    		    	}

			    	} catch (Exception e) {

			    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
			    		alert.setTitle("Agent: " + AppSettings.agentName);
			    		alert.setMessage("Unable to Connect to Agent: " + e.getMessage());
			    		alert.setCancelable(true);
			    		alert.setButton("OK", new ListDialogCancelListener(this));
			    		alert.show();

			    	}

	    		}
    		}

    	} catch (Exception e) {

    		AlertDialog alert = new AlertDialog.Builder(PCListActivity.this).create();
    		alert.setTitle("Error!");
    		alert.setMessage("Something unexpected has happened onResume" + "\n" + "Error: " + e.getMessage());
    		alert.setCancelable(true);
    		alert.setButton("OK", new ListDialogDismissListener(this));
    		alert.show();

    	}

    }

    @Override
    protected void onStop() {

    	super.onStop();

		// Only the root stores the zoom level and clears the message id, so stopping a child page
		// changes neither.
		if (isTaskRoot()) {

			// Store current zoom settings
			SharedPreferences pref = getSharedPreferences("PocketConnPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putFloat("Text Size", AppSettings.textSize);
			editor.commit();

			AppSettings.messageId = "";

		}

		// Form pages clear the clipboard when they stop.
		if (isForm) {

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText("");

		}

    }

}
