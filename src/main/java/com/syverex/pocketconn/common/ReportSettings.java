/*
 * Holds the settings of one report as mutable fields: description and publishing, graph, KPI,
 * drill-through, row styles, a fixed-width layout of up to 20 columns, and menu entries. reset
 * puts most fields back to their defaults and empties the lists and arrays in place, so one
 * instance can be loaded again and again. ReportWriter reads flags, widths and the KPI fields
 * directly within the package. Its splitFields cuts a line by widths, keeps the columns chosen
 * through flags and calls computeKpi at kpiColumn. computeKpi then rates that value against kpiRed
 * and kpiGreen.
 */
package com.syverex.pocketconn.common;

import java.util.LinkedList;

/**
 * The lists are raw. The typed add methods keep params and drillParams as ColumnInfo,
 * sumItems as PageInfo and menuEntries as String, and the casts in the getters rely on that.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final public class ReportSettings {

	// reset leaves fileName, timestamp, name and menu as they are.
	String	fileName		= "";
	Long	timestamp	= (long) 0;
	String	name		= "";
	String	description		= "";
	Boolean	published		= false;
	Boolean	required	= false;
	Boolean	publishedAsHelp		= false;
	Boolean	menu	= false;
	String	graphX		= "";
	String	graphY 		= "";
	String	graphType		= "";
	String	graphCalc	= "Sum";
	Boolean	grid	= true;
	Boolean	rotate	= false;
	Boolean	pivot		= false;
	int	level		= 0;
	// kpiColumn is the 1-based position among added fields at which ReportWriter.splitFields calls
	// computeKpi. 0 turns that off.
	int	kpiColumn		= 0;
	// For both bounds, text wrapped in single quotes is a literal, digits alone name a 1-based
	// column whose value is used, and anything else is used as written.
	String	kpiRed	= "0";
	// kpiRed is the low bound and kpiGreen the high one; when red exceeds green the range is
	// reversed and low values rate 3. Example: red "'10'" and green "'5'" with value 3 give 10 >
	// 5, then 3 <= 5, so KPI 3. A plain "10" would instead name column 10, so numeric literals
	// need quotes. The default "0" names column 0, which readValue turns into an empty string.
	String	kpiGreen	= "0";
	String	kpiSet	= "";
	String	drillService	= "";
	int	width		= 0;
	String	drillConnector	= "";
	int	height		= 0;
	String	dsn		= "";
	String	drillSubtitleColumn		= "";
	int	depth		= 0;

	// Default styles are 6 for the header and 3 for both row kinds; reset restores the same
	// numbers.
	int	headerStyle	= 6;
	int	oddRowStyle		= 3;
	int	evenRowStyle		= 3;
	Boolean	reverse		= false;
	Boolean	bold		= false;

	LinkedList	params	= new LinkedList();
	LinkedList	drillParams	= new LinkedList();
	LinkedList	sumItems	= new LinkedList();
	String		text	= "";
	String		body	= "";
	
	// cells holds 20 entries, so setCell and getCell take indexes 0 to 19; any other index throws
	// ArrayIndexOutOfBoundsException.
	String[]    cells 		= {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	// flags has 21 entries, one more than widths: index 0 records that some column was chosen, and
	// index i+1 belongs to the column cut by widths[i], as splitFields reads it.
	Boolean[]   flags 		= {false, false, false, false, false, false, false, false, false, false, false, false, false, false, 
	    	                   false, false, false, false, false, false, false};

	// splitFields stops at the first 0, so keep a 0 after the last width. With all zeros, each
	// non-empty input line adds a single empty value.
	int[]       widths      = new int[20];
	int		lastRow		= 0;
	int		lastColumn	= 0;
	char		delimiter	= ',';
	char		quote		= '\"';
	Boolean		hasHeader	= false;
	Boolean		hasFooter	= false;
	Boolean		hasSummary	= false;

	LinkedList	menuEntries 		= new LinkedList();

	public final int getEvenRowStyle()    { return this.evenRowStyle; }
	public final String getText() { return this.text; }
	public final int getParamCount() { return this.params.size(); }
	public final int getDrillParamCount() { return this.drillParams.size(); }
	public final int getSumCount()    { return this.sumItems.size(); }
	public final String getBody() { return this.body; }

	public final char getDelimiter() { return this.delimiter; }
	public final char getQuote()     { return this.quote; }

	public final Boolean getHasHeader()  { return this.hasHeader; }
	public final Boolean getHasFooter()  { return this.hasFooter; }
	public final Boolean getHasSummary() { return this.hasSummary; }

	public final int getLevel() { return this.level; }
	public final int getLastRow() { return this.lastRow; }
	public final int getLastColumn() { return this.lastColumn; }
	// The array itself is returned, so a caller that writes into it changes these settings, and a
	// later reset zeroes what the caller holds.
	public final int[] getWidths() { return this.widths; }

	public final int  getMenuEntryCount() { return this.menuEntries.size(); }


	// Lists and arrays are cleared in place rather than replaced, so references obtained earlier
	// stay attached to this object.
	public final void reset() {
		  this.description		= "";
		  this.published		= false;
		  this.publishedAsHelp		= false;
		  this.graphX		= "";
		  this.graphY		= "";
		  this.graphType		= "";
		  this.graphCalc	= "Sum";
		  this.grid	= true;
		  this.rotate	= false;
		  this.pivot		= false;
		  this.level		= 0;
		  this.kpiColumn		= 0;
		  this.kpiRed		= "0";
		  this.kpiGreen		= "0";
		  this.kpiSet		= "";
		  this.drillService	= "";
		  this.width		= 0;
		  this.drillConnector	= "";
		  this.dsn			= "";
		  this.height		= 0;
		  this.drillSubtitleColumn			= "";
		  this.depth		= 0;

		  this.headerStyle	= 6;
		  this.oddRowStyle		= 3;
		  this.evenRowStyle		= 3;
		  this.reverse		= false;
		  this.bold			= false;

		  this.params.clear();
		  this.drillParams.clear();
		  this.sumItems.clear();
		  this.text		= "";
		  this.body	= "";

		  // One pass clears cells, widths and flags 0 to 19, since all three have at least 20
		  // entries; flags[20] lies beyond and needs the separate call after the loop. Clearing
		  // flags[0] here turns column selection off, so splitFields adds every column again.
		  for (int    idx = 0; idx < 20; idx++)
		  {
			  cells[idx] = "";
			  setFlag(idx, false);
			  widths[idx] = 0;
		  }

		  setFlag(20, false);

		  this.lastRow		= 0;
		  this.lastColumn	= 0;
		  this.delimiter	= ',';
		  this.quote		= '\'';
		  this.hasHeader	= false;
		  this.hasFooter	= false;
		  this.hasSummary	= false;

		  this.menuEntries.clear();
	}

    public final String getFileName() { return this.fileName; }

    public final void setDelimiter(char value) { this.delimiter = value; }
    public final void setKpiColumn(int index) { this.kpiColumn = index; }
    // Example: widths {4,0,6} make splitFields cut a single 4-character field; the 6 is never
    // read.
    public final void setWidth(int index, int width) { this.widths[index] = width; }

    // Any true value also sets flags[0], which switches splitFields from keeping all columns to
    // keeping only flagged ones. Example: setFlag(3, true) keeps just the third column, the one
    // cut by widths[2]. A later false does not clear flags[0]; only setFlag(0, false) or reset
    // does.
    public final void setFlag(int index, Boolean value) 
    {
    	if (value) flags[0] = true;
    	flags[index] = value;
    }

    public final void setCell(int index, String value) {
        this.cells[index] = value;
    }

	public final void setTimestamp(long value) { timestamp = value; }
	public final void addSumItem(PageInfo value) { sumItems.addLast(value); }
	public final void addParam(ColumnInfo value) { params.addLast(value); }
	public final void setPublished(Boolean value) { published = value; }
	public final void setRequired(Boolean value) { required = value; }
	public final void setFileName(String value) { fileName = value; }

	public final Long getTimestamp() { return timestamp; }

	public final void setQuote(char value) {  quote = value; }
	// Sets the single width field read by getWidth, not an entry of the widths array that setWidth
	// fills.
	public final void setWidthValue(int value) { width = value; }
	public final void addDrillParam(ColumnInfo value) { drillParams.addLast(value); }
	public final void setPublishedAsHelp(Boolean value) { publishedAsHelp = value; }
	public final void setName(String value) { name = value; }

	public final String getName() { return name; }
	public final void setHeight(int value) { height = value; }
	public final void setMenu(Boolean value) { menu = value; }
	public final void setDescription(String value) { description = value; }

	public final String getDescription() { return description; }
	public final void setHeaderStyle(int value) {  headerStyle = value; }
	public final void setGrid(Boolean value) { grid = value; }
	public final void setGraphX(String value) { graphX = value; }
	public final Boolean getPublished() { return published; }
	public final void setOddRowStyle(int value) { oddRowStyle = value; }
	public final void setRotate(Boolean value) { rotate = value; }
	public final void setGraphY(String value) { graphY = value; }
	public final Boolean getPublishedAsHelp() {	return publishedAsHelp; }
	public final void setEvenRowStyle(int value) { evenRowStyle = value; }
	public final void setPivot(Boolean value) { pivot = value; }
	public final void setGraphType(String value) { graphType = value; }
	// LinkedList.get walks the list, so cost grows with index; an index outside 0 to
	// getParamCount()-1 throws IndexOutOfBoundsException.
	public final ColumnInfo getParam(int index) { return (ColumnInfo) params.get(index); }
	public final Boolean getMenu() { return menu; }
	public final void setReverse(Boolean value) { reverse = value; }
	public final void setGraphCalc(String value) { graphCalc = value; }
	public final ColumnInfo getDrillParam(int index) { return (ColumnInfo) drillParams.get(index); }
	public final String getGraphX() { return graphX; }
	public final void setHasHeader(Boolean value) { hasHeader = value; }
	public final void setKpiRed(String value) { kpiRed = value; }
	public final PageInfo getSum(int index) { return (PageInfo) sumItems.get(index); }
	public final String getGraphY() { return graphY; }
	public final void setHasFooter(Boolean value) { hasFooter = value; }
	public final void setKpiGreen(String value) { kpiGreen = value; }
	public final String getGraphType() { return graphType; }
	public final void setHasSummary(Boolean value) { hasSummary = value; }
	public final void setKpiSet(String value) { kpiSet = value; }
	public final void setLevel(int value) { level = value; }
	public final String getGraphCalc() { return graphCalc; }
	public final void setDrillService(String value) { drillService = value; }
	public final void setLastRow(int value) { lastRow = value; }
	public final Boolean getGrid() { return grid; }
	public final void setLastColumn(int value) { lastColumn = value; }
	public final void setDrillConnector(String value) { drillConnector = value; }
	public final Boolean getRotate() { return rotate; }

	public final String getCell(int index)
	{
		return this.cells[index];
	}

	public final void setDsn(String value) { dsn = value; }
	public final Boolean getPivot() { return pivot; }
	// Index 0 answers whether any column was chosen; 1 to 20 answer for each column.
	public final Boolean getFlag(int index) { return flags[index]; }
	public final void setDrillSubtitleColumn(String value) { drillSubtitleColumn = value; }
	public final int getKpiColumn() { return kpiColumn; }
	// Like getParam, this needs an index from 0 to getMenuEntryCount()-1.
	public final String getMenuEntry(int index) { return (String) menuEntries.get(index); }
	public final void setText(String value) { text = value; }
	public final String getKpiRed() { return kpiRed; }
	public final void setBody(String value) { body = value; }
	public final String getKpiGreen() { return kpiGreen; }
	public final void addMenuEntry(String value) { menuEntries.addLast(value); }
	public final String getKpiSet() { return kpiSet; }
	public final String getDrillService() { return drillService; }
	// Returns the value from setWidthValue; column widths come from getWidths.
	public final int getWidth() { return width; }
	public final String getDrillConnector() { return drillConnector; }
	public final String getDsn() { return dsn; }
	public final int getHeight() { return height; }
	public final String getDrillSubtitleColumn() { return drillSubtitleColumn; }
	public final int getHeaderStyle() { return headerStyle; }
	public final int getOddRowStyle() { return oddRowStyle; }
}
