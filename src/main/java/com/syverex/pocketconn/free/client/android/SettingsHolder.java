/*
 * Plain holder for a label, its running sum, average and count, a y sum and an enabled flag, all
 * starting at zero, empty or false.
 */
package com.syverex.pocketconn.free.client.android;

public final class SettingsHolder
{
	String label;
	Double labelSum;
	Double labelAverage;
	int count;
	Double ySum;
	Boolean enabled;

	public SettingsHolder()
	{
		label = "";
		labelSum = Double.valueOf(0.0);
		labelAverage = Double.valueOf(0.0);
		count = 0;
		ySum = Double.valueOf(0.0);
		enabled = Boolean.valueOf(false);
	}
}
