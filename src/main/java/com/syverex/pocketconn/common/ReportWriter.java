package com.syverex.pocketconn.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects a row's attributes, values and name/value parameters. Every write method catches all
 * exceptions, so a failed write is silent.
 */
final public class ReportWriter {

	JSONObject	    attributes	= new JSONObject();
	JSONArray	values		= new JSONArray();
	JSONArray	parameters		= new JSONArray();

	public final int valueCount() { return values.length(); }

	/**
	 * Any exception from the lookup, such as an index out of range, yields "" instead.
	 */
	public final String readValue(int index){
		String result = "";
		try {
			result = values.getString(index);
		} catch (Exception e) { }

		return result;
	}

	/**
	 * Cuts line into fixed-width fields, reading widths up to its first 0. Example: "abcdef" with
	 * {4,4,4,0} gives "abcd", "ef" and "". An empty line returns no fields and adds no values.
	 */
	public final JSONArray splitFields(String line, int[] widths, ReportSettings settings) {
		JSONArray result = new JSONArray();

		if (line.length()>0) {
			// field counts only the columns that are added to the values
			int i=0, j=0, k=0, field=1;

			while (widths[i]!=0) {
				if (widths[i]+j>line.length()) k=line.length(); else k=j+widths[i];
				if (j<=k) result.put( line.substring(j,k).trim() );
				else result.put("");

				// While no flag has been set, flags[0] is false and every field is added. After
				// that, only fields whose flags[i+1] is true are added.
				if (!settings.flags[0] | settings.flags[i+1]) {
					if (j<=k) addValues( new String[]{ line.substring(j,k).trim() } );
					else addValues( new String[]{""} );
					// field is 1-based over added fields only, so a count of 0 never triggers the
					// KPI.
					if (field==settings.kpiColumn) computeKpi(settings, field);
					field+=1;
				}

				i+=1;
				j+=widths[i-1];
			}

			// A non-empty line with no widths still adds one empty value.
			if (widths[0]==0) addValues( new String[]{""} );
		}

		return result;
	}

	/**
	 * Rates the value at 1-based position column as KPI 1 (below min), 2 (between) or 3 (above max).
	 * It tries numbers, then dates, then case-insensitive text, and writes no KPI if all three
	 * fail.
	 */
	public final void computeKpi(ReportSettings settings, int column) {
		String sVal = "", sMin = "", sMax = "";
		DateFormat dateFormat;
		double dVal = 0, dMin = 0, dMax = 0;
		Date dtVal, dtMin, dtMax;
		Boolean isIndex = false;

		try {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			sVal = readValue(column-1);
			sMin = settings.kpiRed;
			if (sMin.length()>0) {
				// A leading quote marks a literal: the first and last characters are dropped, so
				// "'abc'" becomes "abc". Digits alone name a 1-based column whose value becomes the
				// bound. A number too large for int falls back to the literal.
				if ("'".equals(sMin.substring(0,1))) {
					sMin = sMin.substring(1, sMin.length()-1);
				} else if (sMin.matches("([0-9]*)")) {
					try { sMin = readValue(Integer.parseInt(sMin)-1); isIndex = true; }
					catch (Exception e) {sMin = settings.kpiRed;}
				}
			}
			sMax = settings.kpiGreen;
			if (sMax.length()>0) {
				if ("'".equals(sMax.substring(0,1))) {
					sMax = sMax.substring(1, sMax.length()-1);
				} else if (sMax.matches("([0-9]*)")) {
					try { sMax = readValue(Integer.parseInt(sMax)-1); isIndex = true; }
					catch (Exception e1) { sMax = settings.kpiGreen; }
				}
			}

			try {
				dVal = Double.parseDouble(sVal);
				dMin = Double.parseDouble(sMin);
				dMax = Double.parseDouble(sMax);

				// If either bound came from a column, both limits are strict and the range is never
				// reversed.
				if (isIndex) {
					if (dVal<dMin) attributes.put("KPI", "1");
					else if (dVal>dMax) attributes.put("KPI", "3");
					else attributes.put("KPI", "2");
				} else {
					if (dMin<dMax) {
						if (dVal<=dMin)	attributes.put("KPI", "1");
						else if (dVal>=dMax) attributes.put("KPI", "3");
						else attributes.put("KPI", "2");
					} else {
						// min >= max means a reversed scale. Example: with min 10 and max 5, 4
						// gives 3, 12 gives 1 and 7 gives 2.
						if (dVal<=dMax) attributes.put("KPI", "3");
						else if (dVal>=dMin) attributes.put("KPI", "1");
						else attributes.put("KPI", "2");
					}
				}
			} catch (Exception e) {
				try {
					dtVal = dateFormat.parse(sVal);
					dtMin = dateFormat.parse(sMin);
					dtMax = dateFormat.parse(sMax);

					// Dates compare strictly in every branch, so a value equal to a bound gives 2.
					if (isIndex) {
						if (dtVal.before(dtMin)) attributes.put("KPI", "1");
						else if (dtVal.after(dtMax)) attributes.put("KPI", "3");
						else attributes.put("KPI", "2");
					} else {
						if (dtMin.before(dtMax)) {
							if (dtVal.before(dtMin)) attributes.put("KPI", "1");
							else if (dtVal.after(dtMax)) attributes.put("KPI", "3");
							else attributes.put("KPI", "2");
						} else {
							if (dtVal.before(dtMax)) attributes.put("KPI", "3");
							else if (dtVal.after(dtMin)) attributes.put("KPI", "1");
							else attributes.put("KPI", "2");
						}
					}
				} catch (Exception e1) {
					try {
						if (isIndex) {
							if (sMin.compareToIgnoreCase(sVal)>0) attributes.put("KPI", "1");
							else if (sMax.compareToIgnoreCase(sVal)<0) attributes.put("KPI", "3");
							else attributes.put("KPI", "2");
						} else if (sMax.compareToIgnoreCase(sMin)>0) {
							if (sMin.compareToIgnoreCase(sVal)>=0) attributes.put("KPI", "1");
							else if (sMax.compareToIgnoreCase(sVal)<=0) attributes.put("KPI", "3");
							else attributes.put("KPI", "2");
						} else {
							if (sMax.compareToIgnoreCase(sVal)>=0) attributes.put("KPI", "3");
							else if (sMin.compareToIgnoreCase(sVal)<=0) attributes.put("KPI", "1");
							else attributes.put("KPI", "2");
						}
					} catch (Exception e2) { }
				}
			}
		} catch (Exception e3) { }
	}

	public final void  writeGrid(Boolean value)	{
		try {
			// A null value fails unboxing, and nothing is written.
			if (value) attributes.put("Grid", "Yes");
			else attributes.put("Grid", "No");
		} catch (Exception e) { }
	}

	public final void writeKpi(String value)  {
		try {
			attributes.put("KPI", value);
		} catch (Exception e) { }
	}

	public final void addParameter(String key, String value) {
		try {
			JSONObject newEntry = new JSONObject();
			newEntry.put("Name", key);
			newEntry.put("Value", value);
			parameters.put(newEntry);
		} catch (Exception e) { }
	}

	public final void addValues(String... values) {
		try {
			for (String s : values) this.values.put(s);
		} catch (Exception e) { }
	}

	public final void removeValue(int index) {
		try {
			values.remove(index);
		} catch (Exception e) { }
	}

	public final void writePrompt(Boolean value) {
		try {
			if (value) attributes.put("Prompt", "Yes");
			else attributes.put("Prompt", "No");
		} catch (Exception e) { }
	}

	public final void writeService(String value) {
		try {
			attributes.put("Service", value);
		} catch (Exception e) { }
	}

	public final void writeStyle(int value) {
		try {
			attributes.put("Style", value);
		} catch (Exception e) { }
	}

	public final void writeConnector(String value) {
		try {
			attributes.put("Connector", value);
		} catch (Exception e) { }
	}
}
