/*
 * Global mutable settings held in static fields that the activities read and write directly.
 * Values last only while the process lives. Flags such as connectPending and exitRequested are
 * acted on in PCMainActivity.onResume.
 */
package com.syverex.pocketconn.free.client.android;

import java.security.PublicKey;

public final class AppSettings
{
	public static	String messageId;
	public static	float textSize, defaultTextSize;
	public static	String agentName, host, port;
	public static	String sessionKey;
	/**
	 * Style values are numeric text: PCMainActivity passes them to Integer.parseInt, so a
	 * non-number fails there.
	 */
	public static	String header1Style = "6";
	public static	String header2Style = "4";
	public static	String header3Style = "0";
	public static	String text1Style = "3";
	public static	String text2Style = "5";
	public static	String username = "";
	public static	String password = "";
	public static	int maxCellCount = 2000;
	public static	int connectTimeout = 5000;
	public static	Boolean refreshNeeded = false, connectPending = false, exitRequested = false, returningHome = false;
	public static	String publicKeyId = "";
	public static	int keySize = 16;
	public static	PublicKey publicKey;
	public static	int displayWidth = 480;
	public static	int slowMessageLength = 50000;

} // AppSettings
