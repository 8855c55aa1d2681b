/*
 * Plots a graph in a WebView by calling the page's JavaScript function PlotGraph, and keeps the
 * graph's title for the caller.
 */
package com.syverex.pocketconn.free.client.android;

import android.webkit.WebView;

public final class GraphLoader
{

	private WebView webView;
	private String GraphData;
	private String GraphOptions;
	private String GraphTitle;
	
	public GraphLoader(WebView webview, String graphdata, String graphoptions, String graphtitle)
	{
		webView = webview;
		GraphData = graphdata;
		GraphOptions = graphoptions;
		GraphTitle = graphtitle;		
	}

	public final String GetGraphTitle()
	{
	    return GraphTitle;
	}

	public final void LoadGraph()
	{
		// Data and options are pasted into the script as raw source text, so each must already be
		// a valid JavaScript expression such as JSON.
		webView.loadUrl("javascript:PlotGraph("+GraphData+","+GraphOptions+")");
		
	}

}
