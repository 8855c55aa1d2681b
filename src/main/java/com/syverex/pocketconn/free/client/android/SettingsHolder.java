package com.syverex.pocketconn.free.client.android;

public final class SettingsHolder
{
	String label;
	Double weight;
	Double ratio;
	int count;
	Double score;
	Boolean enabled;

	public SettingsHolder()
	{
		label = "";
		weight = Double.valueOf(0.0);
		ratio = Double.valueOf(0.0);
		count = 0;
		score = Double.valueOf(0.0);
		enabled = Boolean.valueOf(false);
	}
}
