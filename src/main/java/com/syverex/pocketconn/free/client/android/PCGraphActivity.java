/*
 * Shows a graph described by the launching intent's extras. The data, options and title strings go
 * to a GraphLoader, which is exposed to page script as "GraphHandler" before the bundled flot page
 * loads in the WebView.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PCGraphActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.setProperty("java.net.preferIPv6Addresses", "false");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphlayout);
		
		setTitle("Pocket Conn - " + AppSettings.agentName);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle and all three strings must be present, since new String on a null
		// value throws.
		String graphData = new String(bundle.getString("GraphData"));
		String options = new String(bundle.getString("GraphOptions"));
		String title = new String(bundle.getString("GraphTitle"));
		WebView webView = (WebView) findViewById(R.id.webview);
		GraphLoader graphLoader = new GraphLoader(webView, graphData, options, title);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Added before loadUrl so the page's script can reach GraphHandler as it loads.
		webView.addJavascriptInterface(graphLoader, "GraphHandler");
		webView.loadUrl("file:///android_asset/flot/pcgraph.html");
	}

}
