/*
 * Holds package-visible key and value strings, initialized empty rather than null.
 */
package com.syverex.pocketconn.free.script;

public final class StringPair
{
	String key = "";
	String value = "";
}
