package com.syverex.pocketconn.free.script;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.LogStamp;
import com.syverex.pocketconn.common.ReportBuilder;
import com.syverex.pocketconn.common.ReportSender;
import com.syverex.pocketconn.common.ReportWriter;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Turns one incoming request into one response. PConnConnector is checked before PConnService, so
 * a request carrying both goes to a connector only.
 */
public final class MessageHandler {

	/**
	 * Static, so all instances stamp messages through the same LogStamp.
	 */
	static LogStamp log = new LogStamp(); // generates time stamp for error messages
	/**
	 * Appears twice in the Get Info report, as the Pocket Conn row and the Agent row.
	 */
	String version = new String("v1.2.0"); // Pocket Conn version
	
    /**
     * Each handler writes into the caller's response. The connector name passed on is the same
     * string the request must carry to reach it.
     */
    private synchronized void handleDatabase(JSONObject request, JSONObject response, StringPair pair)
    {
    	DatabaseScriptService dss = new DatabaseScriptService(); // instantiates DatabaseScriptService
    	dss.dispatchService(request, response, "Database", AppConfig.databaseScripts, AppConfig.databaseScriptFolder, pair); // dispatch request to proper generic service
    }
    
    private synchronized void handleFile(JSONObject request, JSONObject response, StringPair pair)
    {
    	FileConnector fc = new FileConnector(); // instantiates FileConnector
    	fc.dispatchService(request, response, "File", AppConfig.fileScripts, AppConfig.fileScriptFolder, pair); // dispatch request to proper generic service
    }
    
    private synchronized void handleOperatingSystem(JSONObject request, JSONObject response, StringPair pair)
    {
      	ServiceHandler sh = new ServiceHandler(); // instantiates ServiceHandler
      	sh.handleRequest(request, response, "Operating System", AppConfig.osScripts, AppConfig.osScriptFolder, pair); // dispatch request to proper generic service
    }
    
    //MAIN HANDLER
	public final JSONObject handleMessage(JSONObject request, StringPair pair)
	{
		// The handlers lock on this fresh instance, so calls for different messages never wait on
		// one another.
		MessageHandler mh = new MessageHandler(); // separate instance used to dispatch to the connectors
		// Created before the try so the catch path still returns it, holding whatever was added
		// before the failure.
		JSONObject response = new JSONObject();
		try
		{
			// read Request ID and save it back into Response
			String messageID = new String();
			// Done before any branching, so even a response cut short by a later exception carries
			// the message ID back.
			messageID = request.getString("PConnMsgID");
			response.put("PConnMsgID", messageID);

			// When this tag is present, PConnService is never consulted.
			if(request.has("PConnConnector")) // PConnConnector exists on incoming Request
			{
				String connectorRequested = request.getString("PConnConnector");
				// A connector also needs its AppConfig flag set. A known name with its flag off
				// gets the same "Unknown or unavailable" reply as an unknown name.
				if("Database".equals(connectorRequested) & AppConfig.databaseEnabled == true) // DATABASE
				{
					mh.handleDatabase(request, response, pair); // dispatch request to proper service
				}
				else if("File".equals(connectorRequested) & AppConfig.fileEnabled == true) // FILE SYSTEM
				{
					mh.handleFile(request, response, pair); // dispatch request to proper service
				}
				else if("Operating System".equals(connectorRequested) & AppConfig.osEnabled == true) // OPERATING SYSTEM
				{				
					mh.handleOperatingSystem(request, response, pair); // dispatch request to proper service
				}
				else
				{
					// Console output in both branches is gated on AppConfig.consoleLogging.
					if(AppConfig.consoleLogging)
						System.out.println(log.formatStamp()+"Unknown or unavailable Connector"); // No such service
					
					response.put("Connector", "Status");
					response.put(connectorRequested, "Unknown or unavailable"); // No such service
				}
			}
			else if(request.has("PConnService")) // PConnService exists on incoming Request - Generic service
			{
				String serviceRequested = new String();
				serviceRequested = request.getString("PConnService");
				// Ping is answered by the agent alone; no connector is called.
				if("PConnPing".equals(serviceRequested)) // PING
				{
					if(AppConfig.consoleLogging)
					{
						Date now = new Date( );
						// Kept local because SimpleDateFormat is not thread-safe, and a shared one
						// would need locking.
						SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd.HH.mm.ss"); // date time format
						System.out.println(ft.format(now)+": :PConnPing: "+messageID);
			    		System.out.flush();
					}

					//
					// Add each record to ReportBuilder (each call to addRow() adds a single record to ReportBuilder)
					//
					ReportWriter row1 = new ReportWriter();
					ReportBuilder report = new ReportBuilder();
					report.setTitle("Ping");
					report.setSubtitle("Tap [Back] to close");
					
					row1.addValues(new String[] { "Status", "Agent is ready and waiting" });
					// Rows reuse the AppConfig values that PConnGetServices sends as Header1Style
					// and Text1Style, so changing one setting restyles both.
					row1.writeStyle(AppConfig.header1Style);
					row1.writeGrid(false);
					report.addRow(row1, 0);

					ReportWriter row2 = new ReportWriter();
					row2.addValues(new String[] { "IP Address", InetAddress.getLocalHost().getHostAddress()+":"+AppConfig.agentPort });
					row2.writeStyle(AppConfig.text1Style);
					row2.writeGrid(false);
					report.addRow(row2, 0);

					//
					// After building the report, submit the final result
					//
					ReportSender sender = new ReportSender(); //instantiates ReportSender
					sender.submit(report);

					// store the report pages in Response
					response.put("Pages", sender.getPages());
				}
				else
				{
				if(AppConfig.consoleLogging)
					System.out.println(log.formatStamp()+"Generic: "+serviceRequested);

				// Each enabled connector then adds to the same response, in the order Database,
				// File, Operating System.
				if ("PConnGetServices".equals(serviceRequested)) // Return service data
				{
					// generate styles
					response.put("Header1Style",AppConfig.header1Style);
					// These style values are the same AppConfig fields passed to writeStyle
					// throughout this class.
					response.put("Header2Style",AppConfig.header2Style);
					response.put("Header3Style",AppConfig.header3Style);

					response.put("Text1Style",AppConfig.text1Style);
					response.put("Text2Style",AppConfig.text2Style);

					ReportWriter serviceRow = new ReportWriter();
					ReportBuilder report = new ReportBuilder();
					report.setTitle("Agent Services");
					serviceRow.addValues(new String[] { "Service", "Description"});
					serviceRow.writeStyle(AppConfig.header1Style);
					serviceRow.writeGrid(false);
					report.addRow(serviceRow, 0);

					// After building the report, submit the final result
					ReportSender sender = new ReportSender(); //instantiates ReportSender
					sender.submit(report);

					// store the report pages in Response
					response.put("Pages", sender.getPages());
					
					// Connectors get the caller's request here, unlike Get Info, which passes a
					// fresh wrapper.
					if(AppConfig.databaseEnabled == true)
					{
						mh.handleDatabase(request, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.fileEnabled == true)
					{
						mh.handleFile(request, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.osEnabled == true)
					{				
						mh.handleOperatingSystem(request, response, pair); // dispatch request to proper service
					}
				}
				else if ("PConnGetInfo".equals(serviceRequested)) // Return agent info
				{  
					// Connectors receive this wrapper instead of the caller's request, so they see
					// only what is put into it below.
					JSONObject infoRequest = new JSONObject();
					
		  			ReportWriter autoRow = new ReportWriter();
		  			ReportBuilder report = new ReportBuilder();
		  			report.setTitle("Get Info");
		  			report.setSubtitle("Tap [Back] to close");
		          
		  			autoRow.addValues(new String[] { "Status", "Alive and well" });
		  			autoRow.writeStyle(AppConfig.header1Style);
		  			autoRow.writeGrid(false);
		  			report.addRow(autoRow, 0);

		  			ReportWriter autoRow2 = new ReportWriter();
		  			autoRow2.addValues(new String[] { "Pocket Conn", version });
		  			autoRow2.writeStyle(AppConfig.header2Style);
		  			autoRow2.writeGrid(false);
		  			report.addRow(autoRow2, 0);

		  			ReportWriter autoRow3 = new ReportWriter();
		  			autoRow3.addValues(new String[] { "Developed by", "Example Software Co" });
		  			autoRow3.writeStyle(AppConfig.text1Style);
		  			autoRow3.writeGrid(false);
		  			report.addRow(autoRow3, 0);
		  			
		  			ReportWriter autoRow4 = new ReportWriter();
		  			autoRow4.addValues(new String[] { "Visit us at our website", "www.examplesoftware.example" });
		  			autoRow4.writeStyle(AppConfig.text1Style);
		  			autoRow4.writeGrid(false);
		  			report.addRow(autoRow4, 0);
		  			
		  			ReportWriter autoRow5 = new ReportWriter();
		  			autoRow5.addValues(new String[] { "For support contact", "support@examplesoftware.example" });
		  			autoRow5.writeStyle(AppConfig.text1Style);
		  			autoRow5.writeGrid(false);
		  			report.addRow(autoRow5, 0);
		  			
		  			ReportWriter autoRow6 = new ReportWriter();
		  			autoRow6.addValues(new String[] { "Agent", version });
		  			autoRow6.writeStyle(AppConfig.header2Style);
		  			autoRow6.writeGrid(false);
		  			report.addRow(autoRow6, 0);
		  			
		  			ReportWriter autoRow7 = new ReportWriter();
		  			// getHostName may do a reverse lookup and be slow. An exception here or in the
		  			// next row leaves the response without Pages.
		  			autoRow7.addValues(new String[] { "Computer Name", InetAddress.getLocalHost().getHostName() });
		  			autoRow7.writeStyle(AppConfig.text1Style);
		  			autoRow7.writeGrid(false);
		  			report.addRow(autoRow7, 0);
		  			
		  			ReportWriter autoRow8 = new ReportWriter();
		  			autoRow8.addValues(new String[] { "IP Address", InetAddress.getLocalHost().getHostAddress()+":"+AppConfig.agentPort });
		  			autoRow8.writeStyle(AppConfig.text1Style);
		  			autoRow8.writeGrid(false);
		  			report.addRow(autoRow8, 0);
		  			
		  			ReportSender sender = new ReportSender(); //instantiates ReportSender
		  			sender.submit(report);
		  			
		  			// store the report pages in Response
					response.put("Pages", sender.getPages());
	
					// put the Service tag into a new Request for the connectors
					infoRequest.put("PConnService", "PConnGetInfo");
					
					if(AppConfig.databaseEnabled == true)
					{
						mh.handleDatabase(infoRequest, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.fileEnabled == true)
					{
						mh.handleFile(infoRequest, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.osEnabled == true)
					{				
						mh.handleOperatingSystem(infoRequest, response, pair); // dispatch request to proper service
					}
				}
				else if ("PConnShowStyles".equals(serviceRequested)) // Show styles
				{
					int i = 0; // counter
					ReportBuilder report = new ReportBuilder();
					report.setTitle("Display Styles");
					report.setSubtitle("Tap [Back] to close");
					// i runs 0 to 9 inclusive, giving ten rows, Style 0 through Style 9, each
					// drawn with its own index as the style.
					while( i <= 9)
					{
						ReportWriter autoRow = new ReportWriter();
						autoRow.addValues(new String[] { "Style "+i, "Abcdefg    1,234,567" });
						autoRow.writeStyle(i);
						autoRow.writeGrid(true);
						report.addRow(autoRow, 0);
						i += 1;
					}
					// After building the report, submit the final result
					ReportSender sender = new ReportSender(); //instantiates ReportSender
					sender.submit(report);

					// store the report pages in Response
					response.put("Pages", sender.getPages());
					// Returns the same object the end of the method would; no connector is called
					// for this service.
					return response;
				}
				else if("PConnGetHelp".equals(serviceRequested)) // HELP PAGES
				{
					ReportWriter helpRow = new ReportWriter();
					ReportBuilder report = new ReportBuilder();
					report.setTitle("Help Services");
					helpRow.addValues(new String[] { "Service", "Description"});
					helpRow.writeStyle(AppConfig.header1Style);
					helpRow.writeGrid(false);
					report.addRow(helpRow, 0);

					ReportWriter helpRow1 = new ReportWriter();
					// Section row with an empty second column, in the section heading style.
					helpRow1.addValues(new String[] { "Agent", ""});
					helpRow1.writeStyle(AppConfig.header2Style);
					helpRow1.writeGrid(false);
					report.addRow(helpRow1, 0);

					ReportWriter helpRow2 = new ReportWriter();
					helpRow2.addValues(new String[] { "Get Services", "Return Agent Services"});
					helpRow2.writeStyle(AppConfig.text1Style);
					// Each name here must equal a service string compared in this method, or a
					// request for it gets no Pages.
					helpRow2.writeService("PConnGetServices");
					helpRow2.writeGrid(false);
					report.addRow(helpRow2, 0);
					
					ReportWriter helpRow3 = new ReportWriter();
					helpRow3.addValues(new String[] { "Get Info", "Return Agent Info" });
					helpRow3.writeStyle(AppConfig.text1Style);
					helpRow3.writeService("PConnGetInfo");
					helpRow3.writeGrid(false);
					report.addRow(helpRow3, 0);
					
					ReportWriter helpRow4 = new ReportWriter();
					helpRow4.addValues(new String[] { "Show Styles", "Show display styles" });
					helpRow4.writeStyle(AppConfig.text1Style);
					helpRow4.writeService("PConnShowStyles");
					helpRow4.writeGrid(false);
					report.addRow(helpRow4, 0);
					
					// After building the report, submit the final result
					ReportSender sender = new ReportSender(); // instantiates ReportSender
					sender.submit(report);
					
					// store the report pages in Response
					response.put("Pages", sender.getPages());
					
					// Enabled connectors also receive the caller's request and write into the same
					// response.
					if(AppConfig.databaseEnabled == true)
					{
						mh.handleDatabase(request, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.fileEnabled == true)
					{
						mh.handleFile(request, response, pair); // dispatch request to proper service
					}
					
					if(AppConfig.osEnabled == true)
					{				
						mh.handleOperatingSystem(request, response, pair); // dispatch request to proper service
					}
				}
				else
				{
					// Printed whatever AppConfig.consoleLogging holds. The response then carries
					// nothing beyond the echoed message ID.
					System.out.println(log.formatStamp()+"Unknown Connector");
				}
				}
			}
			
		}
		catch(Exception e)
		{
			// Any failure in either branch ends here. The response goes back with whatever was
			// added before it, possibly without Pages.
			System.out.println(log.formatStamp()+"Unexpected Error 1: "+ e.getMessage());
		}
		return response;
	}
}
