/*
 * Start-up activity that lets the user choose an agent listed in the pocketconn/Agents file on
 * external storage, connect to it, and pass the pages it returns to PCListActivity. onCreate
 * restores the saved agent and text size, creates the Agents file if it is missing, finds the
 * agent's host and port, works out a display width and copies bundled scripts. onClickConnect
 * handles two cases. With an empty host it configures the in-process agent through AppConfig.
 * Otherwise it fetches the agent's public key over HTTP and builds error pages when that fails.
 * When AppSettings.connectPending is set, onResume sends a PConnGetServices request and opens one
 * PCListActivity per returned page.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.common.PConnMsgResource;
import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.resource.ClientResource;

public class PCMainActivity extends Activity
{
	/**
	 * Restlet proxy for the agent endpoint, rebuilt on every remote connect.
	 */
	PConnMsgResource msgResource;
    /**
     * Holds the agent's reply or a locally built error page. It is set to null once a public key
     * is extracted, and later code checks for that null.
     */
    PConnMsg reply = new PConnMsg();
    PConnMsg requestMsg = new PConnMsg();
	/**
	 * request is one reused object: each call overwrites PConnMsgID and PConnService, and keys
	 * added earlier (such as the credentials) stay in it.
	 */
	JSONObject page, response, request;
	private JSONObject agentsPage;
	/**
	 * Set to true in onResume once the get-services request has been encrypted.
	 */
	Boolean requestSent;

	/**
	 * JSON fields are created up front so that put and has never run on null before the first
	 * request.
	 */
	public PCMainActivity()
	{
		requestSent = false;
		response = new JSONObject();
		request = new JSONObject();
		page = new JSONObject();		
		agentsPage = new JSONObject();
	} // PCMainActivity Constructor

    /**
     * Copies the flat asset folders "File Scripts", "Files" and "DB Scripts" into pocketconn/Port
     * 1 on external storage. A folder is copied when forceCopy is true or when its directory had
     * to be created. doCopy is never reset, so once one directory is new, every folder after it is
     * also copied and existing files are overwritten. The first exception ends all copying
     * silently, so later files are skipped.
     */
    private void copyAssets(Boolean forceCopy) 
    {
    	try // Need to catch errors just in case
    	{
	    	File sd = Environment.getExternalStorageDirectory();
	    	File fileScriptsDir = new File(sd.getAbsolutePath() + "/pocketconn/Port 1/File Scripts");
	    	File filesDir = new File(sd.getAbsolutePath() + "/pocketconn/Port 1/Files");
	    	File dbDir = new File(sd.getAbsolutePath() + "/pocketconn/Port 1/DB Scripts");
	    	Boolean doCopy = forceCopy;
	    	// Creating the directory marks a fresh install, so the bundled scripts get copied into
	    	// it.
	    	if (!fileScriptsDir.exists())
	    	{
	    		fileScriptsDir.mkdirs();
	    		doCopy = true;
	    	}
	    	if (doCopy)
	    	{
		        AssetManager assetManager = getAssets();
		        // list returns bare file names, which are joined to both the asset folder and the
		        // destination directory.
		        String[] files = assetManager.list("File Scripts");
		        for (String srcPath: files)	        	
		        {
		            InputStream in = null;
		            OutputStream out = null;
		            in = assetManager.open("File Scripts/" + srcPath);
		            File outFile = new File(fileScriptsDir.getAbsolutePath() + "/" + srcPath);
		            out = new FileOutputStream(outFile);
		            byte[] buffer = new byte[1024];
		            int read;
		            // read returns -1 at end of stream, so the loop copies chunks of up to 1024
		            // bytes until the asset is exhausted.
		            while((read = in.read(buffer)) > 0)
		            	out.write(buffer, 0, read);
		            in.close();
		            in = null;
		            out.close();
		            out = null;
		         }
	    	}
	    	// doCopy carries over from the previous block, so a new "File Scripts" directory also
	    	// forces this copy.
	    	if (!filesDir.exists())
	    	{
	    		filesDir.mkdirs();
	    		doCopy = true;
	    	}
	    	if (doCopy)
	    	{
		        AssetManager assetManager = getAssets();
		        String[] files = assetManager.list("Files");
		        for (String srcPath: files)	        	
		        {
		            InputStream in = null;
		            OutputStream out = null;
		            in = assetManager.open("Files/" + srcPath);
		            File outFile = new File(filesDir.getAbsolutePath() + "/" + srcPath);
		            out = new FileOutputStream(outFile);
		            byte[] buffer = new byte[1024];
		            int read;
		            while((read = in.read(buffer)) > 0)
		            	out.write(buffer, 0, read);
		            in.close();
		            in = null;
		            out.close();
		            out = null;
		         }
	    	}
	    	if (!dbDir.exists())
	    	{
	    		dbDir.mkdirs();
	    		doCopy = true;
	    	}
	    	if (doCopy)
	    	{
		        AssetManager assetManager = getAssets();
		        String[] files = assetManager.list("DB Scripts");
		        for (String srcPath: files)	        	
		        {
		            InputStream in = null;
		            OutputStream out = null;
		            in = assetManager.open("DB Scripts/" + srcPath);
		            File outFile = new File(dbDir.getAbsolutePath() + "/" + srcPath);
		            out = new FileOutputStream(outFile);
		            byte[] buffer = new byte[1024];
		            int read;
		            while((read = in.read(buffer)) > 0)
		            	out.write(buffer, 0, read);
		            in.close();
		            in = null;
		            out.close();
		            out = null;
		         }
	    	}
    	}
    	catch (Exception f)
    	{}
    } // copyAssets
    
	/**
	 * Builds a list page of the agents in the Agents file and opens it in PCListActivity. The page
	 * has a Name/Host/Port header row, one row per file line and a closing "New" row. A file line
	 * with fewer than three '|'-separated fields makes next() throw NoSuchElementException. The
	 * catch then shows error dialog 5 and no page opens.
	 */
	private void showAgents()
	{
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			File pocketconnDir = new File(sd.getAbsolutePath() + "/pocketconn");
			// Credentials are cleared so that the next connection needs a new login.
			AppSettings.username = "";
			AppSettings.password = "";
			if (!pocketconnDir.exists())
				pocketconnDir.mkdirs();
		    File agents = new File(pocketconnDir, "Agents");
		    JSONArray rowList = new JSONArray();
		    JSONObject row;
		    JSONArray cellList;
			agentsPage = new JSONObject();
	    	agentsPage.put("Title", "Available Agents");
	    	agentsPage.put("Connector", "Pocket Conn Internal");
	    	agentsPage.put("Service", "Select Agent");
	    	JSONObject parm = new JSONObject();
	    	JSONArray parms = new JSONArray();
	    	parm.put("Name", "Agent Name");
	    	parm.put("Value", "1");
	    	parms.put(parm);
	    	agentsPage.put("Parameters", parms);
	    	JSONObject subrow;
	    	JSONArray subcellList;
	    	agentsPage.put("KPISet","Check");
    		// Header row uses header1Style and is the only row that carries a Connector value.
    		subrow = new JSONObject();
    		subcellList = new JSONArray();
    		subcellList.put("Name");
    		subcellList.put("Host");
    		subcellList.put("Port");
					subrow.put("Values", subcellList);
					subrow.put("Style", AppSettings.header1Style);
					subrow.put("Grid", "No");
					subrow.put("Connector", "SQL Server");
					subrow.put("KPI", "0");
		    	rowList.put(subrow);
			if (agents.exists())
			{
				// Each line has the form name|host|port, and consecutive delimiters give empty
				// tokens: "Local Demo||1" splits into "Local Demo", "" and "1".
				Scanner scanner = new Scanner(agents);
				while(scanner.hasNextLine())
				{
					Scanner lineScanner = new Scanner(scanner.nextLine());
					lineScanner.useDelimiter("\\|");
					row = new JSONObject();
					cellList = new JSONArray();
					String curAgent = lineScanner.next();
					cellList.put(curAgent);
					cellList.put(lineScanner.next());
					cellList.put(lineScanner.next());
					row.put("Values", cellList);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
					// agentName must be non-null here. onCreate sets it from preferences with ""
					// as the default.
					if (AppSettings.agentName.equals(curAgent))
						row.put("KPI", "3");
					else
						row.put("KPI", "0");
			    	rowList.put(row);
				}
				scanner.close();
			}
			// Trailing "New" row, with single-space host and port cells.
			row = new JSONObject();
			cellList = new JSONArray();
			cellList.put("New");
			cellList.put(" ");
			cellList.put(" ");
			row.put("Values", cellList);
			row.put("Style", AppSettings.text2Style);
			row.put("Grid", "No");
			row.put("KPI", "0");
			rowList.put(row);
	    	Intent agentIntent;
	    	
	    	agentsPage.put("Rows", rowList);
	    	// The page has just been built from the file, so no refresh is pending.
	    	AppSettings.refreshNeeded = false;
			Button agentButton = (Button) findViewById(R.id.agentbutton);
	    	agentButton.setVisibility(View.INVISIBLE);
	    	agentIntent = new Intent(this, PCListActivity.class);
	    	// The page is passed as a JSON string extra named "Page". The local reference is
	    	// dropped once the page is serialized.
	    	agentIntent.putExtra("Page", agentsPage.toString());
	    	startActivity(agentIntent);		
			agentsPage = null;
		} // try
		catch (Exception e)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error!");
			alertDialog.setMessage("Something unexpected has happened 5" + "\n" + "Error: " + e.getMessage());
			alertDialog.setCancelable(true);
			alertDialog.setButton("OK", new MainDialogCancelListener(this));
			alertDialog.show();
		} // catch
	} // Show Agents
	
	/**
	 * Copies the five style strings from the current response into AppSettings, but only if
	 * Header1Style is present. If any of the other four is missing, getString throws after the
	 * earlier ones have already been overwritten, and error dialog 6 appears.
	 */
	public final void loadStyles()
	{
		try
		{
			if (response.has("Header1Style"))
			{
				AppSettings.header1Style = response.getString("Header1Style");
				AppSettings.header2Style = response.getString("Header2Style");
				AppSettings.header3Style = response.getString("Header3Style");
				AppSettings.text1Style = response.getString("Text1Style");
				AppSettings.text2Style = response.getString("Text2Style");
			}
		}
		catch (Exception e)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error!");
			alertDialog.setMessage("Something unexpected has happened 6" + "\n" + "Error: " + e.getMessage());
			alertDialog.setCancelable(true);
			alertDialog.setButton("OK", new MainDialogDismissListener(this));
			alertDialog.show();
		}
	} // loadStyles

	/**
	 * Chooses a path by host. An empty host means the in-process agent: AppConfig is set up for a
	 * local SQLite database and local files, and a login dialog is shown. Otherwise a clear-text
	 * PConnInit request fetches the agent's public key, key id and key size. On success a login
	 * dialog with SaveLoginClickListener is shown. On failure an error page replaces the reply and
	 * is shown through PCListActivity.
	 */
	public void onClickConnect(View targetButton)
	{
		// Becomes true once a locally built error page stands in for the agent's reply. It decides
		// whether pages or the login dialog come next.
		Boolean fail = false;
		try
		{
			// onCreate sets host to "", so it is non-null after onCreate. A null host would throw,
			// and the outer catch would show dialog 3.
			if (AppSettings.host.trim().equals(""))
			{
				Button agentButton = (Button) findViewById(R.id.agentbutton);
				agentButton.setText("Connecting");
				File sd = Environment.getExternalStorageDirectory();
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
				// With port "1" from the demo entry, this resolves to pocketconn/Port 1/DB
				// Scripts, the folder that copyAssets fills.
				AppConfig.databaseScriptFolder = sd.getAbsolutePath() + "/pocketconn/Port " + AppSettings.port + "/DB Scripts";
				AppConfig.fileEnabled = true;
				AppConfig.fileEditable = true;
				AppConfig.currentText = "";
				// Writes slots 0 to 5, so the array needs at least six elements. Otherwise the
				// exception reaches the outer catch.
				AppConfig.fileExtensions[0] = "txt";
				AppConfig.fileExtensions[1] = "ini";
				AppConfig.fileExtensions[2] = "sql";
				AppConfig.fileExtensions[3] = "log";
				AppConfig.fileExtensions[4] = "bat";
				AppConfig.fileExtensions[5] = "csv";
				AppConfig.saved = true;
				AppConfig.cancelled= true;
				AppConfig.fileScriptFolder = sd.getAbsolutePath() + "/pocketconn/Port " + AppSettings.port + "/File Scripts";
				// The style strings may come from an agent's response through loadStyles. A
				// non-numeric value throws NumberFormatException here and shows dialog 3.
				AppConfig.header1Style = Integer.parseInt(AppSettings.header1Style);
				AppConfig.header2Style = Integer.parseInt(AppSettings.header2Style);
				AppConfig.header3Style = Integer.parseInt(AppSettings.header3Style);
				AppConfig.text1Style = Integer.parseInt(AppSettings.text1Style);
				AppConfig.text2Style = Integer.parseInt(AppSettings.text2Style);
				AppConfig.databaseCategory = "Local Database";
				AppConfig.fileCategory = "Local Files";
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle("Connect to " + AppSettings.agentName);
				// The inflated login layout is handed to the listener together with this activity.
				View layout = getLayoutInflater().inflate(R.layout.login, null);
				alertBuilder.setView(layout);
				alertBuilder.setPositiveButton("Connect", new LoginClickListener(this, layout));
				alertBuilder.show();
			} // if
			else
			{

			// Key state is cleared first so that a failed handshake never leaves the previous
			// agent's key in place.
			AppSettings.publicKeyId = "";
			AppSettings.keySize = 16;
			AppSettings.publicKey = null;
			// The message id is "brand-model:" followed by the current epoch milliseconds. Only
			// replies that echo it back are shown.
			String deviceName = Build.BRAND + "-" + Build.MODEL + ":";
			Date now = new Date();
			AppSettings.messageId = deviceName + now.getTime();
			request.put("PConnMsgID", AppSettings.messageId);
			request.put("PConnService", "PConnInit");
			
			// The Restlet Engine is a process-wide singleton. Clearing its client list and
			// registering the HttpClient helper changes the connector for every Restlet client in
			// the app.
			Engine engine = Engine.getInstance();
			engine.getRegisteredClients().clear();
			engine.getRegisteredClients().add(new HttpClientHelper(null));
			Client client = new Client(new Context(), Protocol.HTTP);
            client.setConnectTimeout(AppSettings.connectTimeout); // 5 second timeout
            ClientResource resource = new ClientResource("http://" + AppSettings.host + ":" + AppSettings.port + "/com.syverex.pocketconn/agent");
            resource.setNext(client);
            // wrap returns a proxy whose calls travel through the client set as next, including
            // its connect timeout.
            msgResource = resource.wrap(PConnMsgResource.class);
            // The init request goes in clear form because no public key exists yet.
            requestMsg.setClearPConnMsg(request.toString());
			try
            {
            	reply = msgResource.process(requestMsg);
            }
            catch (Exception e)
            {  // PConn Agent failed to fetch
            	// On a failed call, builds one error page with the title, an "Unavailable"
            	// subtitle and four rows. It is wrapped as {"Pages":[page],"PConnMsgID":messageId}
            	// so that the display step below accepts it as the reply to this request.
            	try
            	{
				JSONArray cellList;
				JSONArray rowList = new JSONArray();
				JSONArray pageList = new JSONArray();
				JSONObject errorPage = new JSONObject();

				errorPage.put("Title", "Agent: " + AppSettings.agentName);
				errorPage.put("Subtitle", "Unavailable");
				errorPage.put("Connector", "Pocket Conn Internal");

				JSONObject row = new JSONObject();
				cellList = new JSONArray();
				cellList.put("Unable to retrieve Agent Public Key");
					row.put("Values", cellList);
					row.put("Style", AppSettings.header2Style);
					row.put("Grid", "No");
			    	rowList.put(row);

				row = new JSONObject();
				cellList = new JSONArray();
				cellList.put(AppSettings.agentName + " did not respond");
					row.put("Values", cellList);
					row.put("Style", AppSettings.header2Style);
					row.put("Grid", "No");
			    	rowList.put(row);

				row = new JSONObject();
				cellList = new JSONArray();
				cellList.put("Error: " + e.getMessage() );
					row.put("Values", cellList);
					row.put("Style", AppSettings.header2Style);
					row.put("Grid", "No");
			    	rowList.put(row);

				row = new JSONObject();
				cellList = new JSONArray();
				cellList.put("Tap Menu > Agents to try again");
					row.put("Values", cellList);
					row.put("Style", AppSettings.text1Style);
					row.put("Grid", "No");
			    	rowList.put(row);

				errorPage.put("Rows", rowList);
					pageList.put(errorPage);
				response = new JSONObject();
				response.put("Pages", pageList);
				response.put("PConnMsgID", AppSettings.messageId);
				// reply can be null when a previous successful connect cleared it after extracting
				// the key.
				if (null == reply)
					reply = new PConnMsg();
				// The error page is stored in clear form and then goes through the same
				// decryptMessage step as an agent reply.
				reply.setClearPConnMsg(response.toString());
				fail = true;
            	}
            	catch (Exception e1)
            	{}
            }  // get the Agent Public Key
            // Releases the resource once the call has finished.
            resource.release();
			resource = null;

			// The non-short-circuit & still works because the right operand never dereferences
			// reply.
			if ((null != reply) & !fail)
			{ // Extract the Public Key
	            response = new JSONObject(PConnCrypto.decryptMessage(reply.getPConnMsg()));
	            if (response.has("PConnPublic"))
	            {
	            	// Clearing reply on success is what later sends control to the login dialog
	            	// rather than the page display.
	            	AppSettings.publicKey = PConnCrypto.parsePublicKey(response.getString("PConnPublic"));
	            	reply = null;
	            }
	            else
	            	fail = true;
	            // Each check runs only if the previous ones passed, so the first missing key sets
	            // fail and the remaining keys are skipped.
	            if (!fail & response.has("PConnKeyID"))
	            	AppSettings.publicKeyId = response.getString("PConnKeyID");
	            else
	            	fail = true;
	            if (!fail & response.has("PConnKeySize"))
	            	AppSettings.keySize = response.getInt("PConnKeySize");
	            else
	            	fail = true;
	            // Error rows are added to the decoded response object, and it gets the current
	            // PConnMsgID, so the id check below passes.
	            if (fail)
	            {
            		JSONArray pageList;
		    		JSONArray rowList;
		    		JSONObject errorPage, row;
		    		JSONArray cellList;
		    		errorPage = new JSONObject();
		    		errorPage.put("Title", "Agent: " + AppSettings.agentName);
		    		errorPage.put("Subtitle", "Transmission Error");
					row = new JSONObject();
					cellList = new JSONArray();
					rowList = new JSONArray();
					pageList = new JSONArray();
					cellList.put(AppSettings.agentName + " has not returned a Public Key");
						row.put("Values", cellList);
						row.put("Style", AppSettings.header2Style);
						row.put("Grid", "No");
				    	rowList.put(row);
					row = new JSONObject();
					cellList = new JSONArray();
					cellList.put("Try again or contact Agent Support");
						row.put("Values", cellList);
						row.put("Style", AppSettings.header2Style);
						row.put("Grid", "No");
				    	rowList.put(row);
				    errorPage.put("Rows", rowList);
		    		pageList.put(errorPage);
		    		response.put("Pages", pageList);
		    		response.put("PConnMsgID", AppSettings.messageId);
		    		if (null == reply)
		    			reply = new PConnMsg();
		    		reply.setClearPConnMsg(response.toString());
		    		fail = true;
	            }
			} // if - Extraction
		    // A failure that still holds a reply shows its pages. The normal success case (reply
		    // null, fail false) falls to the login dialog.
		    if ((null != reply) & fail)
		    {  // Show the pages carried by the reply
	            response = new JSONObject(PConnCrypto.decryptMessage(reply.getPConnMsg()));
	            // A reply whose PConnMsgID differs from the current messageId is ignored, and
	            // nothing is shown.
	            if (response.has("PConnMsgID") && AppSettings.messageId.equals(response.get("PConnMsgID")))
	            {
	        		loadStyles();
	        		if (response.has("Pages"))
	        		{
	        			JSONArray pageList = response.getJSONArray("Pages");
	        			// Each page opens its own PCListActivity with the request attached. finish
	        			// runs after each start, so this activity closes once the first page
	        			// opens.
	        			for (int index = 0; index < pageList.length(); index++)
	        			{
	        				page = pageList.getJSONObject(index);
	    					Intent pageIntent = new Intent(PCMainActivity.this, PCListActivity.class);
	    					pageIntent.putExtra("Page", page.toString());
	    					pageIntent.putExtra("Request", request.toString());
	    					startActivity(pageIntent);
	    					finish();
	        			}
	        		}
	        	} // if	                		            		        		      		
		    } // if
			else
			{
				Button agentButton = (Button) findViewById(R.id.agentbutton);
				agentButton.setText("Connecting");
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle("Connect to " + AppSettings.agentName);
				View layout = getLayoutInflater().inflate(R.layout.login, null);
				alertBuilder.setView(layout);
				alertBuilder.setPositiveButton("Connect", new SaveLoginClickListener(this, layout));
				alertBuilder.show();
			}
			} // else
		} // try
		catch (Exception e)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error!");
			alertDialog.setMessage("Something unexpected has happened 3" + "\n" + "Error: " + e.getMessage());
			alertDialog.setCancelable(true);
			alertDialog.setButton("OK", new MainDialogDismissListener(this));
			alertDialog.show();
		}
	} // onClickConnect

    /**
     * Restores saved settings, prepares the Agents file and the display width, and copies bundled
     * scripts. Any exception shows dialog 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// Static flags outlive the activity, so an exit request left over from an earlier run is
		// cleared here.
		AppSettings.exitRequested = false;
		// Set before any network call so that name resolution prefers IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        SharedPreferences settings = getSharedPreferences("PocketConnPreferences", MODE_PRIVATE);
        AppSettings.agentName = settings.getString("Agent", "");
	    // host starts empty, so an agent missing from the file is treated as the in-process agent.
	    AppSettings.host = "";
	    TextView defaultTextView = new TextView(this);
	    // Pixel size of a fresh TextView. It is the fallback when no "Text Size" preference has
	    // been saved.
	    AppSettings.defaultTextSize = defaultTextView.getTextSize();
	    AppSettings.textSize = settings.getFloat("Text Size", AppSettings.defaultTextSize);
    	try
    	{
	        setTitle("Pocket Conn " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
	    	File sd = Environment.getExternalStorageDirectory();
			File dir = new File(sd.getAbsolutePath() + "/pocketconn");
			if (!dir.exists())
				dir.mkdirs();
		    File agents = new File(dir, "Agents");
		    // On first run, seeds the file with "Local Demo||1". That line means an empty host
		    // (the in-process agent) and port "1", matching the Port 1 folders that copyAssets
		    // fills. The entry is also saved as the selected agent.
		    if (!agents.exists())
		    {
		    	FileWriter fw = new FileWriter(agents);
		    	fw.append("Local Demo||1" + "\n");
		    	fw.close();
		    	AppSettings.agentName = "Local Demo";
		    	SharedPreferences.Editor editor;
		        settings = getSharedPreferences("PocketConnPreferences", MODE_PRIVATE);
		        editor = settings.edit();
		        editor.putString("Agent", AppSettings.agentName);
		        editor.commit();
		    }
		    if (agents.exists())
		    {
		    	Scanner scanner = new Scanner(agents);
		    	String line = "";
		    	while(scanner.hasNextLine())
		    	{
		    		line = scanner.nextLine();
					Scanner lineScanner = new Scanner(line);
					lineScanner.useDelimiter("\\|");
					// The first token is the agent name. On a match, host and port are taken and
					// the search stops. If nothing matches, host stays "" and port keeps its
					// previous value.
					if (AppSettings.agentName.equals(lineScanner.next()))
					{
					    AppSettings.host = lineScanner.next();
					    AppSettings.port = lineScanner.next();
						break;
					}
				}
				scanner.close();
		        Button agentButton = (Button) findViewById(R.id.agentbutton);
				agentButton.setText(AppSettings.agentName);
		    	// With no saved agent, the agent list opens at once.
		    	if (AppSettings.agentName.equals(""))
		    		showAgents();
			} // if
			else
			{
				AppSettings.agentName = "";
				showAgents();
			}
			Display display = getWindowManager().getDefaultDisplay(); 
		    int h = display.getHeight();
		    int w = display.getWidth();
		    // The shorter side of the display is used, so portrait and landscape give the same
		    // width.
		    if (h < w) 
		    	AppSettings.displayWidth = h;
		    else
		    	AppSettings.displayWidth = w;
		    DisplayMetrics dm = getResources().getDisplayMetrics();
		    float dpi = dm.densityDpi;
		    // Converts pixels to density-independent units and subtracts 90. For example, 720 px
		    // at 320 dpi gives 720 / (320 / 160) = 360, and then 270.
		    AppSettings.displayWidth = (int)  ((AppSettings.displayWidth / (dpi / DisplayMetrics.DENSITY_DEFAULT))) - 90;
			// false means only folders whose directories are missing get copied.
			copyAssets(false);
    	} // try
    	catch (Exception e)
    	{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error!");
			alertDialog.setMessage("Something unexpected has happened 1" + "\n" + "Error: " + e.getMessage());
			alertDialog.setCancelable(true);
			alertDialog.setButton("OK", new MainCancelDialogListener(this));
			alertDialog.show();
    	} // catch
    } // onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Item id 1 is the only menu item and is handled in onOptionsItemSelected.
    	menu.add(Menu.NONE, 1, Menu.NONE, "Agents");
    	return true;
    } // onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	switch (item.getItemId()) 
    	{
	    	case 1:
	    		// Rebuilds and reopens the agent list.
	    		showAgents();
	    		return true;
	    }
    	return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected
    
	/**
	 * Handles two static flags set elsewhere. An exit request ends the process when this is the
	 * task's root activity and finishes the activity otherwise. A pending connect sends the
	 * get-services request.
	 */
	@Override
	protected void onResume() 
	{
	    super.onResume();
		// Any exception outside the inner connect block is ignored.
		try 
		{
			if (AppSettings.exitRequested)
			{
				if (isTaskRoot())
					System.exit(0);
				else
					finish();
			}
			if (AppSettings.connectPending)
			{
			    // The flag is cleared before the attempt, so a failure is not retried on every
			    // resume.
			    AppSettings.connectPending = false;
				try 
				{ // try
					String deviceName = Build.BRAND + "-" + Build.MODEL + ":";
					Date now = new Date();
					AppSettings.messageId = deviceName + now.getTime();
					request.put("PConnMsgID", AppSettings.messageId);
					// The same request object is reused, so PConnService replaces PConnInit and
					// the credentials are added alongside it.
					request.put("PConnService", "PConnGetServices");
					request.put("PConnUsername", AppSettings.username);
					request.put("PConnPassword", AppSettings.password);
	                // Encryption runs on both paths, including the local one. If it throws, the
	                // "Unable to Connect" dialog appears.
	                requestMsg.setPConnMsg(PConnCrypto.encryptMessage(request));
					requestSent = true;
		    		// The local agent gets the plain request object from an in-process
		    		// MessageHandler and opens pages only if the reply echoes the current
		    		// messageId. A remote agent's request goes to AgentFetchTask.
		    		if (AppSettings.host.trim().equals(""))  // Local Agent
		    		{
						MessageHandler messageHandler = new MessageHandler();
						StringPair contextPair = new StringPair();
						// This local page variable hides the page field.
						JSONObject page = messageHandler.handleMessage(request, contextPair);
						if (	page.has("PConnMsgID") &&
								AppSettings.messageId.equals(page.get("PConnMsgID")) &&
								page.has("Pages")   )
						{
							JSONArray pageList = page.getJSONArray("Pages");
							for (int index = 0; index < pageList.length(); index++)
							{
								page = pageList.getJSONObject(index);
								Intent listIntent = new Intent(PCMainActivity.this, PCListActivity.class);
								listIntent.putExtra("Page", page.toString());
								listIntent.putExtra("Request", request.toString());
								startActivity(listIntent);
								finish();
							} // for
						} // if						
		    		} // if
		    		else  // PConn Agent
		    			new AgentFetchTask(this).execute("");
				} // try
				catch (Exception e) 
				{
					// Connection failure dialog, closed through MainConnectErrorListener.
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Agent: " + AppSettings.agentName);
					alertDialog.setMessage("Unable to Connect to Agent: " + e.getMessage());
					alertDialog.setCancelable(true);
					alertDialog.setButton("OK", new MainConnectErrorListener(this));
					alertDialog.show();				
				} // catch
			} // if	
		} // try
		catch (Exception e) 
		{}
	} // onResume
	
} // Main Activity
