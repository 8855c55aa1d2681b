/*
 * Serves a connector whose services are script files kept in one folder. It keeps a caller-owned
 * LinkedList of parsed ReportSettings in file-name order, builds menu, edit, help and info pages
 * from that list, and saves edited scripts back to disk. dispatchScriptService reads PConnService
 * from the request and routes it to a page builder. Any other name goes to runRequestedScript,
 * which either lists a menu script's entries or hands the script to the subclass's runScript.
 * Subclasses supply parseScript, which turns script text into settings, and runScript;
 * fillParameters helps them replace @n markers. refreshScripts resyncs the list with the folder
 * before each listing page, and the public methods are synchronized on the handler, each catching
 * its own exceptions and only logging them with a numbered error code.
 */
package com.syverex.pocketconn.free.script;

import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.ColumnInfo;
import com.syverex.pocketconn.common.LogStamp;
import com.syverex.pocketconn.common.ReportBuilder;
import com.syverex.pocketconn.common.ReportSender;
import com.syverex.pocketconn.common.ReportSettings;
import com.syverex.pocketconn.common.ReportWriter;

import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Scanner;

/*******************************************************************************
 * Abstract Base Class
 * Handles table entries as Scripts
 ******************************************************************************/
public abstract class ScriptPageHandler {
	/**
	 * Shared by every handler instance; formatStamp() is put at the start of each console line
	 * written here.
	 */
	static LogStamp logPrefixer = new LogStamp();
	/**
	 * Shown beside the connector name on the Get Info page built by sendConnectorInfo.
	 */
	String version = new String("v1.1 Generic");
	/*****************************************************************************
	 * Sub-Class Methods
	 ****************************************************************************/
	public abstract ReportSettings parseScript(Scanner parser, ReportSettings currentScript, String connector);
	/**
	 * parseScript and runScript are the subclass hooks. Every caller passes a fresh or stored
	 * ReportSettings into parseScript, keeps only the returned object and closes the Scanner
	 * itself afterwards. runScript receives the settings after any re-parse; when reached through
	 * loadScript, its jsonIn already holds the script's non-empty parameter defaults.
	 */
	public abstract void runScript(JSONObject jsonIn, JSONObject jsonOut, ReportSettings currentScript, StringPair pair);
	/*****************************************************************************
	 * Resolve a File Name Within Its Folder (Scripts, or a File Script's Data)
	 ****************************************************************************/
	static File resolveScriptFile(String scriptPath, String fileName) throws IOException {
		// Both paths are made absolute and normalized, so '..' and '.' segments are collapsed
		// before they are compared.
		Path base = new File(scriptPath + "/").toPath().toAbsolutePath().normalize();
		Path target = new File(scriptPath + "/" + fileName).toPath().toAbsolutePath().normalize();
		// Rejects a name whose resolved path leaves the folder or lands on the folder itself. With
		// scriptPath /s, '../x.txt' resolves to /x.txt, which does not start with /s, and '.'
		// resolves to /s itself. Path.startsWith compares whole name elements, so /s2/x does not
		// count as inside /s.
		if (!target.startsWith(base) || target.equals(base)){
			throw new IOException("Invalid file name: " + fileName);
		}
		return target.toFile();
	}
	/*****************************************************************************
	 * Build the Pages for Each Script
	 ****************************************************************************/
	private synchronized void sendScriptDetails(JSONObject pageResponse,
			ReportSettings thisScript,
			LinkedList scriptList,
			String scriptPath,
			String connector){
		// Builds the page for a menu script: each name in thisScript's menu entries becomes a row
		// that calls that script as a service with its parameters and prompts. Any exception, such
		// as a script file that cannot be opened during a re-parse, is only logged, and
		// pageResponse is then left without a new Pages value.
		try{
			ReportWriter entry = new ReportWriter();
			ReportBuilder body = new ReportBuilder();
			// Set the Page Properties
			body.setTitle(thisScript.getName());
			body.setSubtitle("Tap to Select");
			body.setRotate(thisScript.getRotate());
			// KPI settings are copied only when a KPI set is named; an empty string means there is
			// none.
			if (!"".equals(thisScript.getKpiSet())){
				body.setKpiSet(thisScript.getKpiSet());
				body.setKpiColumn(thisScript.getKpiColumn());
				body.setKpiRed(thisScript.getKpiRed());
				body.setKpiGreen(thisScript.getKpiGreen());
			}
			Boolean hasGraphX = !"".equals(thisScript.getGraphX());
			Boolean hasGraphY = !"".equals(thisScript.getGraphY());
			// A graph is configured only when both axes are set. Type and calc are optional and
			// stay unset on the builder when they are empty.
			if ((hasGraphY & hasGraphX)){
				if(!"".equals(thisScript.getGraphType())){
					body.setGraphType(thisScript.getGraphType());
				}
				if(!"".equals(thisScript.getGraphCalc())){
					body.setGraphCalc(thisScript.getGraphCalc());
				}
				body.setGraphX(thisScript.getGraphX());
				body.setGraphY(thisScript.getGraphY());	
			}
			// Set the Header Row
			String headerText [] = new String[2];
			headerText[0] = "Service";
			headerText[1] = "Description";
			entry.addValues(headerText);
			entry.writeStyle(thisScript.getHeaderStyle());
			entry.writeGrid(thisScript.getGrid());
			// The header row carries the KPI marker under the same condition that set the KPI page
			// properties above.
			if (!"".equals(thisScript.getKpiSet())){
				entry.writeKpi("4");
			}
			body.addRow(entry, 0);
			// Add the Rows
			for (int x = 0; x < thisScript.getMenuEntryCount(); x++){
				// Rows follow the order of the menu entries, not the order of scriptList. A menu
				// entry whose name matches no script adds no row.
				ReportSettings scriptInfo = new ReportSettings();
				// Linear search by Name. Because of the break after the first match, when two
				// scripts share a name only the one earlier in file-name order is listed.
				for (int y=0; y<scriptList.size(); y++){
					scriptInfo = (ReportSettings) scriptList.get(y);
					if(thisScript.getMenuEntry(x).equals(scriptInfo.getName())){
						Boolean useScript = true;
						if (useScript){
							// If the file's modification time differs from the stored one, the
							// script is re-parsed and the result is swapped into the same list
							// index, so later lookups see the fresh copy. The time is stored
							// before parsing, so the entry handed to parseScript already carries
							// it. lastModified() is 0 for a missing file, and the Scanner then
							// throws FileNotFoundException, which ends in the catch below.
							File scriptRefresh = new File (scriptPath + "/" + scriptInfo.getFileName());
							// Re-Read the Config If it Changed
							if (scriptInfo.getTimestamp() != scriptRefresh.lastModified()){
								scriptInfo.setTimestamp(scriptRefresh.lastModified());
								Scanner scriptParser = new Scanner(scriptRefresh);
								scriptInfo = parseScript(scriptParser, scriptInfo, connector);
								scriptList.remove(y);
								scriptList.add(y, scriptInfo);
								scriptParser.close();
							}
							// Add the Service
							entry = new ReportWriter();
							String dataText [] = new String[2];
							dataText[0] = scriptInfo.getName();
							dataText[1] = scriptInfo.getDescription();
							entry.addValues(dataText);
							// Apply the KPI Column Setting
							if (1 == thisScript.getKpiColumn()){
								// computeKpi runs only when the KPI column is 1 or 2, the two data
								// columns of this page (Service and Description). Any other value
								// leaves the row without it.
								entry.computeKpi(thisScript, 1);
							}
							if (2 == thisScript.getKpiColumn()){
								entry.computeKpi(thisScript, 2);
							}			
							// Alternate the Odd and Even Row Styles
							if(((body.getRowCount() + 1) % 2) == 0){
								// Parity is taken from body.getRowCount() plus one: when that sum
								// is even the odd-row style is used. For example, a count of 1
								// gives 2, so that row gets the odd style, and a count of 2 gives
								// the even style.
								entry.writeStyle(thisScript.getOddRowStyle());
							} else {
								entry.writeStyle(thisScript.getEvenRowStyle());
							}
							entry.writeGrid(thisScript.getGrid());
							// Add the Connector, Service, Fields and Values
							entry.writeConnector(connector);
							// The service written is the script's Name, the same value that
							// dispatchScriptService and runRequestedScript match against
							// PConnService.
							entry.writeService(scriptInfo.getName());
							// addParameter and writePrompt are called in pairs, in the script's
							// parameter order.
							for (int z=0; z < scriptInfo.getParamCount(); z++){
								ColumnInfo field = scriptInfo.getParam(z);
								entry.addParameter(field.getName(), field.getDefaultValue());
								entry.writePrompt(field.getPrompt());
							}
							body.addRow(entry, 0);
							break;	
						}
					}
				}
			}
			// Build the Response
			ReportSender sender = new ReportSender();
			// Submitting the finished builder produces the Pages array; put replaces any Pages
			// already present in pageResponse.
			sender.submit(body);
			pageResponse.put("Pages", sender.getPages());	
		}catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 2c: " + e.getMessage());
		}
	}
	/*****************************************************************************
	 * Read the Contents of the Script Table
	 ****************************************************************************/
	public final synchronized void refreshScripts (String connector, LinkedList scriptList, String scriptPath){
		// Merges the sorted folder listing into scriptList, which must already be in the same
		// file-name order, using scriptCount as a cursor. Stored entries whose file name sorts
		// before the current file are dropped as removed files, a file that sorts before the
		// stored entry is new, and an equal name reuses the stored entry. Example: stored [a.txt,
		// c.txt], folder [b.txt, c.txt]. At b.txt, a.txt is removed; c.txt sorts after, so b.txt
		// gets a new entry inserted at 0. At c.txt, an unchanged file only moves the cursor to 2.
		try{
			// Open the Directory
			int scriptCount = 0;
			String[] fileList;
			File rootDirectory = new File (scriptPath);
			// Get the Names
			fileList = rootDirectory.list();
			// list() gives null for a missing folder or a non-directory, and the list is then left
			// untouched.
			if (null == fileList){
				System.out.println(logPrefixer.formatStamp() + "  " + scriptPath + " does not exist or is not a directory.");
			}
			if (fileList != null){
				// Sorting in natural String order matches the compareTo used by the merge below,
				// which the cursor logic depends on.
				Arrays.sort(fileList);
				// Add New And Changed Files
				ReportSettings scriptInfo;
				for (String fileName : fileList){
					File fileTest = new File(scriptPath + "/" + fileName);
					if (fileTest.isFile()){
						// Directories and hidden files are skipped without moving the cursor, so
						// they never get entries.
						if (!fileTest.isHidden()){
							// Setup for Skipping Removed Files
							if (scriptCount < scriptList.size()){
								scriptInfo = (ReportSettings) scriptList.get(scriptCount);
								// Drops stored entries for files no longer in the folder. It also
								// removes the stale copy left behind when a changed file's
								// re-parsed entry was inserted ahead of it on the previous pass,
								// because that copy's file name sorts before the current file.
								while (scriptInfo.getFileName().compareTo(fileTest.getName()) < 0){
									scriptList.remove(scriptCount);
									// Run Out of Stored Lines
									if (scriptCount < scriptList.size()){
										scriptInfo = (ReportSettings) scriptList.get(scriptCount);
									}else{
										// The stored entries ran out while skipping, so the
										// current file is treated as new.
										scriptInfo = new ReportSettings();
										scriptInfo.setFileName(fileTest.getName());
										break;
									}
								}
								// A stored name that sorts after the current file means this file
								// is not yet in the list. The stored entry stays at the cursor for
								// a later file.
								if (scriptInfo.getFileName().compareTo(fileTest.getName()) > 0){
									scriptInfo = new ReportSettings();
									scriptInfo.setFileName(fileTest.getName());
								}
							} else {
								// More New Lines
								scriptInfo = new ReportSettings();
								scriptInfo.setFileName(fileTest.getName());
							}
							// Process New and Modified Files
							if (! scriptInfo.getTimestamp().equals(fileTest.lastModified())){
								// Set or Persist the File Modified Time
								scriptInfo.setTimestamp(fileTest.lastModified());
								// Read the File
								File newFile = new File (scriptPath + "/" + scriptInfo.getFileName());
								// Reached for new entries and for stored entries whose time
								// differs from the file's. The time was just stored, so next time
								// an unchanged file takes the else branch and only advances the
								// cursor. A file that cannot be opened is skipped without
								// advancing, so any stored entry for it sorts before the next file
								// and is dropped.
								Scanner parser;
								try {
									parser = new Scanner(newFile);
								} catch (Exception e){
									// Skip a File That Cannot Be Read
									continue;
								}
								// The parsed settings are inserted at the cursor rather than
								// replacing the stored entry. The old copy now sits one place
								// after and is removed by the skip loop on the next file or by the
								// final trim.
								ReportSettings tempInfo = parseScript(parser, scriptInfo, connector);
								// Load File if a Master Template or Visible
								if ((! tempInfo.getName().equals("")) | (tempInfo.getFileName().equalsIgnoreCase("aaaTemplate.txt"))){
									// Only scripts with a Name directive are kept, plus
									// aaaTemplate.txt (matched ignoring case), which sendEditPage
									// uses as the starting text for a new script. A script whose
									// Name directive is removed is therefore dropped from the list
									// on the next refresh.
									scriptList.add(scriptCount, tempInfo);
									scriptCount++;
								}
								parser.close();
							} else {
								// Cursor Forward for Next Loop
								scriptCount++;
							}
						}
					}
				}
				// Drop Entries for Removed Files
				while (scriptCount < scriptList.size()){
					// Anything still past the cursor belongs to files that sort after the last
					// file in the folder, so those files are gone.
					scriptList.remove(scriptCount);
				}
			}
		}catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 7c: " + e.getMessage());
		}
	}
	/*****************************************************************************
	 * Build the Menu of Scripts
	 ****************************************************************************/
	public final synchronized void sendScriptList (JSONObject pageResponse, String connector, LinkedList scriptList,  String scriptPath){
		try {
			Boolean accessAllowed = true;
			if (accessAllowed){
			// Open the Directory
			refreshScripts(connector, scriptList, scriptPath);
			// The folder was just resynced, so the menu reflects files added, changed or removed
			// on disk since the last request.
			ReportBuilder scriptMenu = new ReportBuilder();
			ReportWriter entry = new ReportWriter();
			// Set the Page Title
			scriptMenu.setTitle("Available Scripts");
			String headerText [] = new String[2];
			headerText[0] = "Script Name";
			headerText[1] = "Description";
			entry.addValues(headerText);
			entry.writeStyle(AppConfig.header1Style);
			entry.writeGrid(false);
			scriptMenu.addRow(entry, 0);
			// Read the Available Scripts
			for (int x = 0; x < scriptList.size(); x++){
				ReportSettings scriptInfo = (ReportSettings) scriptList.get(x);
				// Files whose names start with aaa, such as aaaTemplate.txt, stay in the list but
				// are never shown on this menu.
				Boolean isVisible = !scriptInfo.getFileName().startsWith("aaa");
				Boolean useScript = true;
				if (isVisible & useScript){
					entry = new ReportWriter();
					// Add the Entry				
					String dataText [] = new String[2];
					dataText[0] = scriptInfo.getName();
					dataText[1] = scriptInfo.getDescription();
					entry.addValues(dataText);
					entry.writeStyle(AppConfig.text1Style);
					entry.writeGrid(false);
					scriptMenu.addRow(entry, 0);			
				}
			}
			// Add the New Script Row
			entry = new ReportWriter();
			// Add the Entry				
			String dataText [] = new String[2];
			// The literal New in the first column is the value sendEditPage checks to open the
			// template instead of an existing script.
			dataText[0] = "New";
			dataText[1] = "Create a new Script";
			entry.addValues(dataText);
			entry.writeStyle(AppConfig.text2Style);
			entry.writeGrid(false);
			scriptMenu.addRow(entry, 0);
			scriptMenu.setConnector(connector);
			// The service and parameter are set once for the whole page rather than per row;
			// dispatchScriptService routes PConnEditScript to sendEditPage, which reads Script
			// Name.
			scriptMenu.setService("PConnEditScript");
			scriptMenu.addParameter("Script Name", "1");
			// Build the Response
			ReportSender page = new ReportSender();
			page.submit(scriptMenu);
			pageResponse.put("Pages", page.getPages());
			if (AppConfig.consoleLogging){
				System.out.println(logPrefixer.formatStamp() + "  Returned " + scriptMenu.getRows().length() + " Rows");
			}
			} else {
				ReportBuilder scriptMenu = new ReportBuilder();
				ReportWriter entry = new ReportWriter();
				// Set the Page Title
				scriptMenu.setTitle("Permissions Error");
				scriptMenu.setSubtitle("Access Denied");
				scriptMenu.setConnector(connector);
				String headerText [] = new String[1];
				headerText[0] = "Error";
				entry.addValues(headerText);
				entry.writeStyle(AppConfig.header1Style);
				entry.writeGrid(false);
				scriptMenu.addRow(entry, 0);
				
				// Add the Data
				entry = new ReportWriter();
				// Add the Entry				
				String dataText [] = new String[1];
				dataText[0] = "Access denied to " + scriptPath;
				entry.addValues(dataText);
				entry.writeStyle(AppConfig.text2Style);
				entry.writeGrid(false);
				scriptMenu.addRow(entry, 0);
				// Build the Response
				ReportSender error = new ReportSender();
				error.submit(scriptMenu);
				pageResponse.put("Pages", error.getPages());
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 5c: " + e.getMessage());
		}
	}
	/*****************************************************************************
	 * Load a script to run
	 ****************************************************************************/
	public final synchronized void loadScript(JSONObject jsonIn, JSONObject jsonOut, String connector, StringPair pair){
		// Runs script text sent from the edit form without saving it. The text is parsed into a
		// fresh ReportSettings, and each parameter with a non-empty default is written into jsonIn
		// under the parameter's name, overwriting any value the client sent. runScript is then
		// called with those settings.
		try {
			ReportSettings scriptParams = new ReportSettings();
			ColumnInfo parameter = new ColumnInfo();
			String scriptContent = new String();
			scriptContent = jsonIn.getString("Script");
			Scanner parser = new Scanner(scriptContent);
			scriptParams = parseScript(parser, scriptParams, connector);
			// Copy the Parameter Values Into the Input
			for ( int x = 0; x < scriptParams.getParamCount(); x++){
				parameter = scriptParams.getParam(x);
				// if there is a value
				if (parameter.getDefaultValue().length() > 0){
					// Strip Surrounding Quotes
					if ("'".equals(parameter.getDefaultValue().substring(0,1))){
						// A default starting with a single quote has its first and last characters
						// removed, so 'abc' becomes abc. A default without a leading quote is
						// copied unchanged.
						jsonIn.put(parameter.getName(), parameter.getDefaultValue().substring(1, parameter.getDefaultValue().length()-1));	
					} else {
						jsonIn.put(parameter.getName(), parameter.getDefaultValue());
					}
				}	
			}		
			runScript(jsonIn, jsonOut, scriptParams, pair);	
		}catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 3c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Edit a Script
	 **************************************************************************/
	public final synchronized void sendEditPage(JSONObject jsonIn, JSONObject jsonOut, String connector, LinkedList scriptList){
		// Finds the settings to edit and returns a form page holding the script text and its file
		// name, with Test and Save actions, or an error page when the name is unknown.
		try {
			// Read the Current Setting for the Script
			ReportSettings scriptParams = new ReportSettings();
			ReportBuilder editPage = new ReportBuilder();
			ReportWriter entry = new ReportWriter();
			String scriptName = jsonIn.getString("Script Name");
			// Find the Script Parameters
			if ("New".equals(scriptName)){
				// For New, the entry stored for aaaTemplate.txt is used. Each non-matching pass
				// resets scriptParams to an empty object, so if the loop ends without a break the
				// settings are empty rather than the last entry.
				for (int x=0; x<scriptList.size(); x++){
					scriptParams = (ReportSettings) scriptList.get(x);
					if ("aaaTemplate.txt".equals(scriptParams.getFileName())){
						break;
					}
					// None Found Leaves the Settings Empty
					scriptParams = new ReportSettings();
				}
			}else{
				// Other names are matched against the Name directive, not the file name.
				for (int x=0; x<scriptList.size(); x++){
					scriptParams = (ReportSettings) scriptList.get(x);
					if (scriptName.equals(scriptParams.getName())){
						break;
					}
					// None Found Leaves the Settings Empty
					scriptParams = new ReportSettings();
				}
			}
			// Set the Page Title
			editPage.setTitle("Edit " + scriptParams.getName());
			// The form is built for a found script and always for New, even when no template entry
			// exists; in that case it is built from empty settings.
			if (!"".equals(scriptParams.getName()) | ("New".equals(scriptName))){
				editPage.setType("Form");
				editPage.setConnector(connector);
				// Test goes to PConnTestScript and Save to PConnSaveScript, which
				// dispatchScriptService routes to loadScript and saveScript.
				editPage.setProperty("Service1", "PConnTestScript");
				editPage.setProperty("Action1", "Test");
				editPage.setProperty("Service2", "PConnSaveScript");
				editPage.setProperty("Action2", "Save");
				// Script Content Field
				String fieldHeader [] = new String[1];
				// The header texts Script and File Name are the same keys that loadScript and
				// saveScript read from jsonIn.
				fieldHeader[0] = "Script";
				entry.addValues(fieldHeader);
				entry.writeStyle(AppConfig.header3Style);
				entry.writeGrid(false);
				editPage.addRow(entry, 0);
				entry = new ReportWriter();
				String fieldData [] = new String[1];
				fieldData[0] = scriptParams.getText();
				entry.addValues(fieldData);
				entry.writeStyle(AppConfig.text1Style);
				entry.writeGrid(false);
				editPage.addRow(entry, 0);
				// Script File Name
				ReportWriter fileHeader = new ReportWriter();
				String labelHeader [] = new String[1];
				labelHeader[0] = "File Name";
				fileHeader.addValues(labelHeader);
				fileHeader.writeStyle(AppConfig.header3Style);
				fileHeader.writeGrid(false);
				editPage.addRow(fileHeader, 0);
				ReportWriter fileEntry = new ReportWriter();
				String labelData [] = new String[1];
				// The template's own file name is shown blank, so Save answers 'A File Name is
				// required' until a name is typed in.
				if ("aaaTemplate.txt".equals(scriptParams.getFileName())){
					labelData[0] = "";
				} else {
					labelData[0] = scriptParams.getFileName();
				}
				fileEntry.addValues(labelData);
				fileEntry.writeStyle(AppConfig.text1Style);
				fileEntry.writeGrid(false);
				editPage.addRow(fileEntry, 0);
			} else {
				// Reached when the name matches no script; this title replaces the one set above.
				editPage.setTitle("Script Error");
				editPage.setConnector(connector);
				String errorHeader [] = new String[1];
				errorHeader[0] = "Error";
				entry.addValues(errorHeader);
				entry.writeStyle(AppConfig.header1Style);
				entry.writeGrid(false);
				editPage.addRow(entry, 0);
				entry = new ReportWriter();
				String errorMessage [] = new String[1];
				errorMessage[0] = "Invalid Script Name: " + scriptName;
				entry.addValues(errorMessage);
				entry.writeStyle(AppConfig.text2Style);
				entry.writeGrid(false);
				editPage.addRow(entry, 0);		
			}
			// Build the Response
			ReportSender page = new ReportSender();
			page.submit(editPage);
			jsonOut.put("Pages", page.getPages());
			if (AppConfig.consoleLogging){
				System.out.println(logPrefixer.formatStamp() + "  Script: " + scriptParams.getName());
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 6c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Save a Script
	 **************************************************************************/
	public final synchronized void saveScript(JSONObject jsonIn, JSONObject jsonOut,
			String connector,
			LinkedList scriptList,
			String scriptPath){
		// Parses the submitted text, then either replaces the script that has the same Name or
		// adds a new one. In both cases it writes the text to the named file in scriptPath and
		// answers with a Success or Error page. The Name directive, not the file name, decides
		// whether the save is an update.
		try {
			int insertAt = 0;
			ReportSettings parseOutput = new ReportSettings();
			ReportSettings scriptInfo = new ReportSettings();
			String scriptContent = new String();			
			ReportBuilder scriptPage = new ReportBuilder();
			ReportWriter entry = new ReportWriter();
			// Set the Page Title
			scriptPage.setTitle("Edit Script");
			scriptPage.setSubtitle("Tap [Back] to close");
			scriptPage.setConnector(connector);
			// Read the Script Text
			scriptContent = jsonIn.getString("Script");
			Scanner parser = new Scanner(scriptContent);
			// parseScript supplies the Name and getText(), which is what gets written to disk. The
			// form's File Name is applied afterwards and replaces any file name on the parsed
			// settings.
			parseOutput = parseScript(parser, parseOutput, connector);
			// Determine If This Is An New or Modified Script
			if (jsonIn.has("File Name")){
				// Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
				parseOutput.setFileName(jsonIn.getString("File Name").trim());
				if (!"".equals(parseOutput.getFileName())){
					if (!"".equals(parseOutput.getName())){
						// The file is resolved before the list is touched. A name outside the
						// folder throws IOException, which the outer catch only logs, so the list
						// is unchanged and no page is added to jsonOut.
						File scriptFile = resolveScriptFile(scriptPath, parseOutput.getFileName());
						int x;
						// After the loop, scriptInfo is the match, or the last entry, or the fresh
						// object when the list is empty, so the equality test below decides
						// whether a match was found.
						for (x=0; x<scriptList.size(); x++){
							scriptInfo = (ReportSettings) scriptList.get(x);
							if (parseOutput.getName().equals(scriptInfo.getName())){
								break;
							}
						}
						if (parseOutput.getName().equals(scriptInfo.getName())){
							scriptList.remove(x);
							// The new settings take the old entry's index. The old entry stays in
							// scriptInfo so it can be restored if writing fails and its file name
							// compared afterwards.
							scriptList.add(x, parseOutput);
							// Write or Rewrite the File
							BufferedWriter outFile = null;
							try {
								outFile = new BufferedWriter(new FileWriter(scriptFile));
								Scanner scriptLines = new Scanner(parseOutput.getText());
								// The text is written line by line with newLine(), so line endings
								// on disk are the platform's.
								while (scriptLines.hasNextLine()){
									outFile.write(scriptLines.nextLine());
									outFile.newLine();
								}
								outFile.close();
							} catch (Exception e){
								try { outFile.close(); } catch (Exception e1){ }
								// On a failed write, the old entry is put back at index x and an
								// access-denied page is returned in place of the normal result.
								scriptList.set(x, scriptInfo);
								ReportBuilder scriptMenu = new ReportBuilder();
								entry = new ReportWriter();
								// Set the Page Title
								scriptMenu.setTitle("Permissions Error");
								scriptMenu.setSubtitle("Access Denied");
								scriptMenu.setConnector(connector);
								String headerText [] = new String[1];
								headerText[0] = "Error";
								entry.addValues(headerText);
								entry.writeStyle(AppConfig.header1Style);
								entry.writeGrid(false);
								scriptMenu.addRow(entry, 0);
								// Add the Data
								entry = new ReportWriter();
								// Add the Entry				
								String dataText [] = new String[1];
								dataText[0] = "Access denied to " + parseOutput.getFileName();
								entry.addValues(dataText);
								entry.writeStyle(AppConfig.text2Style);
								entry.writeGrid(false);
								scriptMenu.addRow(entry, 0);
								// Build the Response
								ReportSender error = new ReportSender();
								error.submit(scriptMenu);
								jsonOut.put("Pages", error.getPages());
								return;
							}					
							// Delete the Old File if the Name Changed
							if ((! scriptInfo.getFileName().equals(parseOutput.getFileName())) && (! (new File(scriptPath + "/" + scriptInfo.getFileName())).delete())){
								// Reached only when the Name moved to a different file name and
								// deleting the old file failed; && keeps delete() from running
								// when the names match. Warning rows are added, but the Success
								// rows below are still added, and both files stay in the folder.
								entry = new ReportWriter();
								String textData [] = new String [1];
								textData[0] = "Error";
								entry.addValues(textData);
								entry.writeStyle(AppConfig.header1Style);
								entry.writeGrid(false);
								scriptPage.addRow(entry, 0);
								entry = new ReportWriter();
								String notifyUser [] = new String [1];
								notifyUser[0] = "Unable to delete " + scriptInfo.getFileName();
								entry.addValues(notifyUser);
								entry.writeStyle(AppConfig.text2Style);
								entry.writeGrid(false);
								scriptPage.addRow(entry, 0);
								entry = new ReportWriter();
								String failurePoint [] = new String [1];
								failurePoint[0] = "Script was saved, but 2 files now exist";
								entry.addValues(failurePoint);
								entry.writeStyle(AppConfig.text2Style);
								entry.writeGrid(false);
								scriptPage.addRow(entry, 0);
								if (AppConfig.consoleLogging){
									System.out.println(logPrefixer.formatStamp() + "  Unable to delete " + scriptInfo.getFileName());
									System.out.println(logPrefixer.formatStamp() + "  Script was saved, but 2 files now exist");				
								}
							}
							entry = new ReportWriter();
							String successData [] = new String [1];
							successData[0] = "Success";
							entry.addValues(successData);
							entry.writeStyle(AppConfig.header1Style);
							entry.writeGrid(false);
							scriptPage.addRow(entry, 0);				
							entry = new ReportWriter();
							String textData [] = new String [1];
							textData[0] = parseOutput.getName() + " successfully updated";
							entry.addValues(textData);
							entry.writeStyle(AppConfig.text1Style);
							entry.writeGrid(false);
							scriptPage.addRow(entry, 0);
							// Status is set alongside the page with the same message.
							jsonOut.put("Status", parseOutput.getName() + " successfully updated");
							if (AppConfig.consoleLogging){
								System.out.println(logPrefixer.formatStamp()+ "  " + parseOutput.getName() + " successfully updated");
							}
						} else {
							// Create the New File
							Boolean entryAdded = false;
							// A new script is inserted before the first entry whose file name is
							// equal or greater ignoring case, so adding b.txt to [a.txt, c.txt]
							// gives [a.txt, b.txt, c.txt]. addLast handles a name that sorts after
							// every entry.
							for (insertAt=0; insertAt<scriptList.size(); insertAt++){
								scriptInfo = (ReportSettings) scriptList.get(insertAt);
								if (scriptInfo.getFileName().compareToIgnoreCase(parseOutput.getFileName()) >= 0){
									scriptList.add(insertAt, parseOutput);
									entryAdded = true;
									break;
								}
							}
							if (!entryAdded){
								scriptList.addLast(parseOutput);
							}
							// Create the File
							BufferedWriter outFile = null;
							try {
								outFile = new BufferedWriter(new FileWriter(scriptFile));
								Scanner scriptLines = new Scanner(parseOutput.getText());
								while (scriptLines.hasNextLine()){
									outFile.write(scriptLines.nextLine());
									outFile.newLine();
								}
								outFile.close();
							} catch (Exception e){
								try { outFile.close(); } catch (Exception e1){ }
								// On a failed write, the new entry is taken back out of the list
								// and sendScriptError sets the page. The return skips the page
								// built at the end.
								scriptList.remove(parseOutput);
								sendScriptError(jsonOut, connector, "Unable to write " + parseOutput.getFileName(), "File Error: " + e.getMessage());
								return;
							}
							// Notify the User
							entry = new ReportWriter();
							String textData [] = new String [1];
							textData[0] = "Success";
							entry.addValues(textData);
							entry.writeStyle(AppConfig.header1Style);
							entry.writeGrid(false);
							scriptPage.addRow(entry, 0);
							entry = new ReportWriter();
							String notifyUser [] = new String [1];
							notifyUser[0] = parseOutput.getName() + " successfully added";
							entry.addValues(notifyUser);
							entry.writeStyle(AppConfig.text1Style);
							entry.writeGrid(false);
							scriptPage.addRow(entry, 0);
							jsonOut.put("Status", parseOutput.getName() + " successfully added");
							if (AppConfig.consoleLogging){
								System.out.println(logPrefixer.formatStamp() + "  " + parseOutput.getName() + " successfully added");
							}
						}
					} else {
						// The text has no Name directive: nothing is written and the list is
						// unchanged.
						entry = new ReportWriter();
						String textData [] = new String [1];
						textData[0] = "Error";
						entry.addValues(textData);
						entry.writeStyle(AppConfig.header1Style);
						entry.writeGrid(false);
						scriptPage.addRow(entry, 0);
						entry = new ReportWriter();
						String notifyUser [] = new String [1];
						notifyUser[0] = "The Name directive must be set in Script";
						entry.addValues(notifyUser);
						entry.writeStyle(AppConfig.text2Style);
						entry.writeGrid(false);
						scriptPage.addRow(entry, 0);
						if (AppConfig.consoleLogging){
							System.out.println(logPrefixer.formatStamp() + "  The Name directive must be set in Script");
						}
					}
				} else {
					// The File Name key is present but blank after trimming.
					entry = new ReportWriter();
					String notifyUser [] = new String [1];
					notifyUser[0] = "Error";
					entry.addValues(notifyUser);
					entry.writeStyle(AppConfig.header1Style);
					entry.writeGrid(false);
					scriptPage.addRow(entry, 0);
					entry = new ReportWriter();
					String textData [] = new String [1];
					textData[0] = "A File Name is required";
					entry.addValues(textData);
					entry.writeStyle(AppConfig.text2Style);
					entry.writeGrid(false);
					scriptPage.addRow(entry, 0);
					if (AppConfig.consoleLogging){
						System.out.println(logPrefixer.formatStamp() + "  A File Name is required");
					}
				}
			} else {
				// The form sent no File Name key at all.
				entry = new ReportWriter();
				String notifyUser [] = new String [1];
				notifyUser[0] = "Error";
				entry.addValues(notifyUser);
				entry.writeStyle(AppConfig.header1Style);
				entry.writeGrid(false);
				scriptPage.addRow(entry, 0);
				entry = new ReportWriter();
				String textData [] = new String [1];
				textData[0] = "A File Name is required";
				entry.addValues(textData);
				entry.writeStyle(AppConfig.text2Style);
				entry.writeGrid(false);
				scriptPage.addRow(entry, 0);
				if (AppConfig.consoleLogging){
					System.out.println(logPrefixer.formatStamp() + "  A File Name is required");
				}
			}
			// Build the Response
			ReportSender page = new ReportSender();
			// The rows added on whichever path was taken form the single page returned.
			page.submit(scriptPage);
			jsonOut.put("Pages", page.getPages());		
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 4c: " + e.getMessage());
		}	
	}
	/***************************************************************************
	 * Answer a Request to a Script Connector
	 * @param jsonIn JSON object input from client
	 * @param jsonOut JSON object to add output rows
	 * @param connector PConn connector identifying Script source
	 * @param scriptList List of parsed scripts
	 * @param scriptPath Path of Script folder
	 * @param pair Caller details
	 * @param category Heading of the connector's section
	 * @param editable True to add the Edit Script row
	 * @param editText Description of the Edit Script row
	 **************************************************************************/
	public final synchronized void dispatchScriptService(JSONObject jsonIn, JSONObject jsonOut, String connector,
			LinkedList scriptList, String scriptPath, StringPair pair, String category, Boolean editable, String editText){
		// Fixed PConn service names are checked first and anything else is taken as a script Name,
		// so a script named like one of them is never run. Most handlers catch their own
		// exceptions, so this catch mainly sees a missing PConnService key, for which
		// jsonIn.getString throws JSONException.
		try {
			String service = jsonIn.getString("PConnService");
			if (AppConfig.consoleLogging){
				System.out.println(logPrefixer.formatStamp() + "  " + connector + " Connector: " + service);
			}
			if ("PConnEditList".equals(service)){
				sendScriptList(jsonOut, connector, scriptList, scriptPath);
			} else if ("PConnEditScript".equals(service)){
				sendEditPage(jsonIn, jsonOut, connector, scriptList);
			} else if ("PConnTestScript".equals(service)){
				loadScript(jsonIn, jsonOut, connector, pair);
			} else if ("PConnSaveScript".equals(service)){
				saveScript(jsonIn, jsonOut, connector, scriptList, scriptPath);
			} else if ("PConnGetServices".equals(service)){
				sendServiceList(jsonOut, connector, scriptList, scriptPath, category, editable, editText);
			} else if ("PConnGetHelp".equals(service)){
				sendDirectives(jsonOut, connector, scriptList, scriptPath);
			} else if ((connector + "GetDirectives").equals(service)){
				// A DatabaseScriptService is created for each such request. This service name
				// matches the Show Directives row added by sendDirectives.
				new DatabaseScriptService().buildDirectivesPage(jsonOut, connector);
			} else if ("PConnGetInfo".equals(service)){
				sendConnectorInfo(jsonOut, connector, scriptPath);
			} else {
				runRequestedScript(jsonIn, jsonOut, connector, scriptList, scriptPath, pair);
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 1c: " + e.getMessage());
			sendScriptError(jsonOut, connector, "An unexpected Error has occurred", "Error: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Add the Published Scripts of a Connector to the First Page
	 * @param jsonOut JSON object holding the services page
	 * @param connector PConn connector identifying Script source
	 * @param scriptList List of parsed scripts
	 * @param scriptPath Path of Script folder
	 * @param category Heading of the connector's section
	 * @param editable True to add the Edit Script row
	 * @param editText Description of the Edit Script row
	 **************************************************************************/
	public final synchronized void sendServiceList(JSONObject jsonOut, String connector,
			LinkedList scriptList, String scriptPath, String category, Boolean editable, String editText){
		try{
			// Refreshes first, then appends rows to the first page already in jsonOut's Pages.
			// That page and its Rows array must exist; otherwise the JSON lookup throws and only
			// the log line is written.
			refreshScripts(connector, scriptList, scriptPath);
			ReportWriter entry;
			ReportBuilder servicePage = new ReportBuilder();
			servicePage.setDocument(jsonOut.getJSONArray("Pages").getJSONObject(0));
			servicePage.setRows(servicePage.getDocument().getJSONArray("Rows"));
			// The section heading goes in once, before the first row of the section
			ReportWriter section = new ReportWriter();
			section.addValues(new String[] { category, "" });
			section.writeStyle(AppConfig.header2Style);
			section.writeGrid(false);
			// isFirst stays true until a published script is shown. With no published scripts and
			// editable true, the heading goes in just before the Edit Script row; with editable
			// false, nothing at all is added.
			Boolean isFirst = true;
			for (int x = 0; x < scriptList.size(); x++){
				ReportSettings scriptInfo = (ReportSettings) scriptList.get(x);
				// Only scripts whose settings mark them published appear. Each row calls the
				// script by Name with its parameters and prompts, as in sendScriptDetails.
				if (scriptInfo.getPublished()){
					if (isFirst){
						servicePage.addRow(section, 0);
						isFirst = false;
					}
					entry = new ReportWriter();
					entry.addValues(new String[] { scriptInfo.getName(), scriptInfo.getDescription() });
					entry.writeStyle(AppConfig.text1Style);
					entry.writeGrid(false);
					entry.writeConnector(connector);
					entry.writeService(scriptInfo.getName());
					for (int z=0; z < scriptInfo.getParamCount(); z++){
						ColumnInfo field = scriptInfo.getParam(z);
						entry.addParameter(field.getName(), field.getDefaultValue());
						entry.writePrompt(field.getPrompt());
					}
					servicePage.addRow(entry, 0);
				}
			}
			if (editable){
				if (isFirst){
					servicePage.addRow(section, 0);
				}
				entry = new ReportWriter();
				entry.addValues(new String[] { "Edit Script", editText });
				entry.writeStyle(AppConfig.text1Style);
				entry.writeGrid(false);
				entry.writeConnector(connector);
				// This row leads to PConnEditList, which dispatchScriptService routes to
				// sendScriptList.
				entry.writeService("PConnEditList");
				servicePage.addRow(entry, 0);
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 9c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Add the Connector Rows to the Get Info Page
	 * @param jsonOut JSON object holding the Get Info page
	 * @param connector PConn connector identifying Script source
	 * @param scriptPath Path of Script folder
	 **************************************************************************/
	public final synchronized void sendConnectorInfo(JSONObject jsonOut, String connector, String scriptPath){
		try{
			// Appends a heading row with the connector name and version, then a row with the
			// script folder path, to the first page already in jsonOut. If that page is absent,
			// the lookup throws and only the log line is written.
			ReportWriter entry = new ReportWriter();
			ReportBuilder infoPage = new ReportBuilder();
			infoPage.setDocument(jsonOut.getJSONArray("Pages").getJSONObject(0));
			infoPage.setRows(infoPage.getDocument().getJSONArray("Rows"));
			entry.addValues(new String[] { connector + " Connector", version });
			entry.writeStyle(AppConfig.header2Style);
			entry.writeGrid(false);
			infoPage.addRow(entry, 0);
			entry = new ReportWriter();
			entry.addValues(new String[] { "Script Folder", scriptPath });
			entry.writeStyle(AppConfig.text1Style);
			entry.writeGrid(false);
			infoPage.addRow(entry, 0);
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 10c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Return a Script Error Page
	 * @param jsonOut JSON object to add the page
	 * @param connector PConn connector identifying Script source
	 * @param lines Error lines, one row each
	 **************************************************************************/
	public final void sendScriptError(JSONObject jsonOut, String connector, String... lines){
		// Unlike the other public methods, this one is not synchronized. It builds a new page and
		// replaces any Pages in jsonOut, adding one text row per line after the Error header; with
		// no lines, only the header row is added.
		try{
			ReportBuilder errorPage = new ReportBuilder();
			ReportWriter entry = new ReportWriter();
			errorPage.setTitle("Script Error");
			errorPage.setSubtitle("");
			errorPage.setConnector(connector);
			entry.addValues(new String[] { "Error" });
			entry.writeStyle(AppConfig.header1Style);
			entry.writeGrid(false);
			errorPage.addRow(entry, 0);
			for (String line : lines){
				entry = new ReportWriter();
				entry.addValues(new String[] { line });
				entry.writeStyle(AppConfig.text2Style);
				entry.writeGrid(false);
				errorPage.addRow(entry, 0);
			}
			ReportSender error = new ReportSender();
			error.submit(errorPage);
			jsonOut.put("Pages", error.getPages());
			if (AppConfig.consoleLogging){
				// The log line joins all the lines with single spaces.
				System.out.println(logPrefixer.formatStamp() + "  Script Error: " + String.join(" ", lines));
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 11c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Replace @1.. in a Script Body with the Parameter Values
	 * @param jsonIn JSON object input from client
	 * @param currentScript Parsed script
	 * @return The body with the values, or the defaults of absent parameters
	 **************************************************************************/
	public final String fillParameters(JSONObject jsonIn, ReportSettings currentScript) throws Exception {
		// Markers are numbered from 1, so parameter index i matches @(i+1). Replacing from the
		// highest index down keeps short markers from matching inside longer ones. With ten
		// parameters, @10 is replaced before @1; in ascending order, replacing @1 would turn @10
		// into the first value followed by 0.
		String body = currentScript.getBody();
		for (int i = currentScript.getParamCount() - 1; i >= 0; i--){
			ColumnInfo parameter = currentScript.getParam(i);
			// A value sent by the client takes precedence; otherwise the default is used as
			// written. When reached through loadScript, jsonIn already holds the quote-stripped
			// defaults.
			if (jsonIn.has(parameter.getName())){
				body = body.replace("@" + (i + 1), jsonIn.getString(parameter.getName()));
			} else {
				body = body.replace("@" + (i + 1), parameter.getDefaultValue());
			}
		}
		// replace substitutes every occurrence of a marker, and the finished body is trimmed of
		// surrounding whitespace.
		return body.trim();
	}
	/***************************************************************************
	 * Display the Script Directives in RowSet Format
	 * @param jsonOut JSON object to add output rows
	 * @param connector PConn connector identifying Script source
	 * @param scriptList List of parsed scripts
	 * @param scriptPath Path of Script folder
	 **************************************************************************/
	public final synchronized void sendDirectives(JSONObject jsonOut, String connector,
			LinkedList scriptList, String scriptPath){
		try{
			// Load the Script Configurations
			refreshScripts(connector, scriptList, scriptPath);
			// Appends to the first page already in jsonOut: a heading with the connector name, a
			// Show Directives row, then one row per script marked published as help. The Pages
			// array passes through a ReportSender only so that its first page can be reached.
			ReportWriter entry = new ReportWriter();
			ReportBuilder directivePage = new ReportBuilder();
			ReportSender directiveData = new ReportSender();
			// Open the First Table
			directiveData.setPages(jsonOut.getJSONArray("Pages"));
			directivePage.setDocument(directiveData.getPages().getJSONObject(0));
			directivePage.setRows(directivePage.getDocument().getJSONArray("Rows"));
			String headerText [] = new String[2];
			headerText[0] = connector;
			headerText[1] = "";
			entry.addValues(headerText);
			entry.writeStyle(AppConfig.header2Style);
			entry.writeGrid(false);
			directivePage.addRow(entry, 0);
			// Add the Row for the Root Script Directives
			entry = new ReportWriter();
			// Add the Entry				
			String dataText [] = new String[2];
			dataText[0] = "Show Directives";
			dataText[1] = "Return available Script Directives";
			entry.addValues(dataText);
			entry.writeStyle(AppConfig.text1Style);
			entry.writeGrid(false);
			entry.writeConnector(connector);
			// connector + GetDirectives is the service name that dispatchScriptService routes to
			// the directives page.
			entry.writeService(connector + "GetDirectives");
			directivePage.addRow(entry, 0);
			// Read the Available Scripts
			for (int x = 0; x < scriptList.size(); x++){
				ReportSettings scriptInfo = (ReportSettings) scriptList.get(x);
				// Visibility here comes from the published-as-help flag. It is independent of the
				// published flag used by sendServiceList and of the aaa prefix used by
				// sendScriptList.
				Boolean isVisible = scriptInfo.getPublishedAsHelp();
				Boolean useScript = true;
				if (isVisible & useScript){
					entry = new ReportWriter();
					// Add the Entry				
					String scriptText [] = new String[2];
					scriptText[0] = scriptInfo.getName();
					scriptText[1] = scriptInfo.getDescription();
					entry.addValues(scriptText);
					entry.writeStyle(AppConfig.text1Style);
					entry.writeGrid(false);
					entry.writeConnector(connector);
					entry.writeService(scriptInfo.getName());
					for (int z=0; z < scriptInfo.getParamCount(); z++){
						ColumnInfo field = scriptInfo.getParam(z);
						entry.addParameter(field.getName(), field.getDefaultValue());
						entry.writePrompt(field.getPrompt());
					}
					directivePage.addRow(entry, 0);			
				}
			}
		} catch (Exception e){
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 8c: " + e.getMessage());
		}
	}
	/***************************************************************************
	 * Run a Requested Script
	 * @param jsonIn JSON object input from client
	 * @param jsonOut JSON object to add output rows
	 * @param connector PConn connector identifying Script source
	 * @param scriptList List of parsed scripts
	 * @param scriptPath Path of Script folder
	 **************************************************************************/
	public final synchronized void runRequestedScript(JSONObject jsonIn, JSONObject jsonOut,
			String connector,
			LinkedList scriptList,
			String scriptPath,
			StringPair pair){
		try {
			// Looks up the script named by PConnService, re-parses it if its file changed, and
			// then either builds its menu page or runs it.
			Boolean doDetail = false;
			ReportSettings scriptInfo = new ReportSettings();
			int scriptIndex = 0;
			String currentService = jsonIn.getString("PConnService");
			// After the loop, scriptInfo is the match, the last entry, or the fresh object when
			// the list is empty. The name test below confirms a match, and scriptIndex is used
			// only when it passes.
			for (int x=0; x<scriptList.size(); x++){
				scriptInfo = (ReportSettings) scriptList.get(x);
				if (currentService.equals(scriptInfo.getName())){
					scriptIndex = x;
					break;
				}
			}
			if (currentService.equals(scriptInfo.getName())){
				// Set the Script File Name
				Boolean useScript = true;
				if (useScript){
					// Same refresh as in sendScriptDetails: a changed modification time re-parses
					// the file, and the result replaces the entry at scriptIndex.
					File scriptRefresh = new File (scriptPath + "/" + scriptInfo.getFileName());
					// Re-Read the Config If it Changed
					if (scriptInfo.getTimestamp() != scriptRefresh.lastModified()){
						scriptInfo.setTimestamp(scriptRefresh.lastModified());
						Scanner scriptParser = new Scanner(scriptRefresh);
						scriptInfo = parseScript(scriptParser, scriptInfo, connector);
						scriptList.remove(scriptIndex);
						scriptList.add(scriptIndex, scriptInfo);
						scriptParser.close();
					}
					//A Menu Script lists its Services
					doDetail = scriptInfo.getMenu();
					// A menu script is not run; its page lists the scripts it names. Any other
					// script goes to the subclass's runScript.
					if (doDetail){
						sendScriptDetails(jsonOut, scriptInfo, scriptList, scriptPath, connector);
					} else {
						runScript(jsonIn, jsonOut, scriptInfo, pair);
					}
				} else {
					ReportBuilder errorPage = new ReportBuilder();
					ReportWriter entry = new ReportWriter();
					// Set the Page Title
					errorPage.setTitle("Permissions Error");
					errorPage.setSubtitle("Access Denied");
					errorPage.setConnector(connector);
					String headerText [] = new String[1];
					headerText[0] = "Error";
					entry.addValues(headerText);
					entry.writeStyle(AppConfig.header1Style);
					entry.writeGrid(false);
					errorPage.addRow(entry, 0);	
					// Add the Data
					entry = new ReportWriter();
					// Add the Entry				
					String dataText [] = new String[1];
					dataText[0] = "Access denied to " + currentService;
					entry.addValues(dataText);
					entry.writeStyle(AppConfig.text2Style);
					entry.writeGrid(false);
					errorPage.addRow(entry, 0);
					// Build the Response
					ReportSender error = new ReportSender();
					error.submit(errorPage);
					jsonOut.put("Pages", error.getPages());		
				}
			} else {
				// Return the Error Page
				ReportBuilder errorPage = new ReportBuilder();
				ReportWriter entry = new ReportWriter();
				// Set the Page Title
				errorPage.setTitle("Script Error");
				errorPage.setSubtitle("");
				errorPage.setConnector(connector);
				String headerText [] = new String[1];
				headerText[0] = "Error";
				entry.addValues(headerText);
				entry.writeStyle(AppConfig.header1Style);
				entry.writeGrid(false);
				errorPage.addRow(entry, 0);	
				// Add the Data
				entry = new ReportWriter();
				// Add the Entry				
				String dataText [] = new String[1];
				dataText[0] = "Invalid Script Name: " + currentService;
				entry.addValues(dataText);
				entry.writeStyle(AppConfig.text2Style);
				entry.writeGrid(false);
				errorPage.addRow(entry, 0);
				// Build the Response
				ReportSender error = new ReportSender();
				error.submit(errorPage);
				jsonOut.put("Pages", error.getPages());
			}
		} catch (Exception e){
			// The log code 2c is the same one sendScriptDetails uses.
			System.out.println (logPrefixer.formatStamp() + "Unexpected Error 2c: " + e.getMessage());
		}
	}
}
