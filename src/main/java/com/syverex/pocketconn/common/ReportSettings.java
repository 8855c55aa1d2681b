package com.syverex.pocketconn.common;

import java.util.LinkedList;

/**
 * The lists are raw. The typed add methods keep columnItems and detailItems as ColumnInfo,
 * sumItems as PageInfo and lines as String, and the casts in the getters rely on that.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final public class ReportSettings {

	// reset leaves label, timestamp, code and subtotal as they are.
	String	label		= "";
	Long	timestamp	= (long) 0;
	String	code		= "";
	String	header		= "";
	Boolean	enabled		= false;
	Boolean	required	= false;
	Boolean	grouped		= false;
	Boolean	subtotal	= false;
	String	footer		= "";
	String	format 		= "";
	String	pattern		= "";
	String	operation	= "Sum";
	Boolean	ascending	= true;
	Boolean	showTotal	= false;
	Boolean	repeat		= false;
	int	level		= 0;
	// count is the 1-based position among added fields at which ReportWriter.splitFields calls
	// computeKpi. 0 turns that off.
	int	count		= 0;
	// For both bounds, text wrapped in single quotes is a literal, digits alone name a 1-based
	// line whose text is used, and anything else is used as written.
	String	minValue	= "0";
	String	maxValue	= "0";
	String	lowLabel	= "";
	String	highLabel	= "";
	int	width		= 0;
	String	alignment	= "";
	int	height		= 0;
	String	unit		= "";
	String	note		= "";
	int	depth		= 0;

	int	precision	= 6;
	int	scale		= 3;
	int	columns		= 3;
	Boolean	reverse		= false;
	Boolean	bold		= false;

	LinkedList	columnItems	= new LinkedList();
	LinkedList	detailItems	= new LinkedList();
	LinkedList	sumItems	= new LinkedList();
	String		caption	= "";
	String		subCaption	= "";
	
	// cells and widths hold 20 columns. flags has one more slot: flags[0] records whether any flag
	// was set, and flags[n] selects the field cut by widths[n-1].
	String[]    cells 		= {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	Boolean[]   flags 		= {false, false, false, false, false, false, false, false, false, false, false, false, false, false, 
	    	                   false, false, false, false, false, false, false};

	// splitFields stops at the first 0, so keep a 0 after the last width. With all zeros, each
	// non-empty input line adds a single empty line.
	int[]       widths      = new int[20];
	int		lastRow		= 0;
	int		lastColumn	= 0;
	char		delimiter	= ',';
	char		quote		= '\"';
	Boolean		hasHeader	= false;
	Boolean		hasFooter	= false;
	Boolean		hasSummary	= false;

	LinkedList	lines 		= new LinkedList();

	public final int getColumns()    { return this.columns; }
	public final String getCaption() { return this.caption; }
	public final int getColumnCount() { return this.columnItems.size(); }
	public final int getDetailCount() { return this.detailItems.size(); }
	public final int getSumCount()    { return this.sumItems.size(); }
	public final String getSubCaption() { return this.subCaption; }

	public final char getDelimiter() { return this.delimiter; }
	public final char getQuote()     { return this.quote; }

	public final Boolean getHasHeader()  { return this.hasHeader; }
	public final Boolean getHasFooter()  { return this.hasFooter; }
	public final Boolean getHasSummary() { return this.hasSummary; }

	public final int getLevel() { return this.level; }
	public final int getLastRow() { return this.lastRow; }
	public final int getLastColumn() { return this.lastColumn; }
	// Returns the array itself, so a caller that changes it changes these settings.
	public final int[] getWidths() { return this.widths; }

	public final int  getLineCount() { return this.lines.size(); }


	public final void reset() {
		  this.header		= "";
		  this.enabled		= false;
		  this.grouped		= false;
		  this.footer		= "";
		  this.format		= "";
		  this.pattern		= "";
		  this.operation	= "Sum";
		  this.ascending	= true;
		  this.showTotal	= false;
		  this.repeat		= false;
		  this.level		= 0;
		  this.count		= 0;
		  this.minValue		= "0";
		  this.maxValue		= "0";
		  this.lowLabel		= "";
		  this.highLabel	= "";
		  this.width		= 0;
		  this.alignment	= "";
		  this.unit			= "";
		  this.height		= 0;
		  this.note			= "";
		  this.depth		= 0;

		  this.precision	= 6;
		  this.scale		= 3;
		  this.columns		= 3;
		  this.reverse		= false;
		  this.bold			= false;

		  this.columnItems.clear();
		  this.detailItems.clear();
		  this.sumItems.clear();
		  this.caption		= "";
		  this.subCaption	= "";

		  // Index 0 also clears the flags[0] marker. flags[20] lies beyond this 20-column loop, so
		  // it is cleared separately below.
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

		  this.lines.clear();
	}

    public final String getLabel() { return this.label; }

    public final void setDelimiter(char value) { this.delimiter = value; }
    public final void setCount(int index) { this.count = index; }
    // Valid indices are 0 to 19 here and in setCell. setFlag accepts 0 to 20.
    public final void setWidth(int index, int width) { this.widths[index] = width; }

    // A true value also sets flags[0], and a false value never clears it. Once any column is
    // selected, only selected columns are added until reset. Example: setFlag(1, true) alone makes
    // splitFields add only the field of widths[0]. A null value throws on unboxing.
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
	public final void addColumnItem(ColumnInfo value) { columnItems.addLast(value); }
	public final void setEnabled(Boolean value) { enabled = value; }
	public final void setRequired(Boolean value) { required = value; }
	public final void setLabel(String value) { label = value; }

	public final Long getTimestamp() { return timestamp; }

	public final void setQuote(char value) {  quote = value; }
	public final void setWidthValue(int value) { width = value; }
	public final void addDetailItem(ColumnInfo value) { detailItems.addLast(value); }
	public final void setGrouped(Boolean value) { grouped = value; }
	public final void setCode(String value) { code = value; }

	public final String getCode() { return code; }
	public final void setHeight(int value) { height = value; }
	public final void setSubtotal(Boolean value) { subtotal = value; }
	public final void setHeader(String value) { header = value; }

	public final String getHeader() { return header; }
	public final void setPrecision(int value) {  precision = value; }
	public final void setAscending(Boolean value) { ascending = value; }
	public final void setFooter(String value) { footer = value; }
	public final Boolean getEnabled() { return enabled; }
	public final void setScale(int value) { scale = value; }
	public final void setShowTotal(Boolean value) { showTotal = value; }
	public final void setFormat(String value) { format = value; }
	public final Boolean getGrouped() {	return grouped; }
	public final void setColumns(int value) { columns = value; }
	public final void setRepeat(Boolean value) { repeat = value; }
	public final void setPattern(String value) { pattern = value; }
	public final ColumnInfo getColumn(int index) { return (ColumnInfo) columnItems.get(index); }
	public final Boolean getSubtotal() { return subtotal; }
	public final void setReverse(Boolean value) { reverse = value; }
	public final void setOperation(String value) { operation = value; }
	public final ColumnInfo getDetail(int index) { return (ColumnInfo) detailItems.get(index); }
	public final String getFooter() { return footer; }
	public final void setHasHeader(Boolean value) { hasHeader = value; }
	public final void setMinValue(String value) { minValue = value; }
	public final PageInfo getSum(int index) { return (PageInfo) sumItems.get(index); }
	public final String getFormat() { return format; }
	public final void setHasFooter(Boolean value) { hasFooter = value; }
	public final void setMaxValue(String value) { maxValue = value; }
	public final String getPattern() { return pattern; }
	public final void setHasSummary(Boolean value) { hasSummary = value; }
	public final void setLowLabel(String value) { lowLabel = value; }
	public final void setLevel(int value) { level = value; }
	public final String getOperation() { return operation; }
	public final void setHighLabel(String value) { highLabel = value; }
	public final void setLastRow(int value) { lastRow = value; }
	public final Boolean getAscending() { return ascending; }
	public final void setLastColumn(int value) { lastColumn = value; }
	public final void setAlignment(String value) { alignment = value; }
	public final Boolean getShowTotal() { return showTotal; }

	public final String getCell(int index)
	{
		return this.cells[index];
	}

	public final void setUnit(String value) { unit = value; }
	public final Boolean getRepeat() { return repeat; }
	public final Boolean getFlag(int index) { return flags[index]; }
	public final void setNote(String value) { note = value; }
	public final int getCount() { return count; }
	public final String getLine(int index) { return (String) lines.get(index); }
	public final void setCaption(String value) { caption = value; }
	public final String getMinValue() { return minValue; }
	public final void setSubCaption(String value) { subCaption = value; }
	public final String getMaxValue() { return maxValue; }
	public final void addLine(String value) { lines.addLast(value); }
	public final String getLowLabel() { return lowLabel; }
	public final String getHighLabel() { return highLabel; }
	public final int getWidth() { return width; }
	public final String getAlignment() { return alignment; }
	public final String getUnit() { return unit; }
	public final int getHeight() { return height; }
	public final String getNote() { return note; }
	public final int getPrecision() { return precision; }
	public final int getScale() { return scale; }
}
