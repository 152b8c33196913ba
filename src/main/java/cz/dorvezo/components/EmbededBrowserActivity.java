package cz.dorvezo.components;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cz.dorvezo.settings.Settings;

/**
 * Shows the intent's address in a WebView, through Settings.embededBrowserClient when a build
 * sets one (that client may also set the result, e.g. when a registration is done).
 */
public class EmbededBrowserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		view.getSettings().setJavaScriptEnabled(true);
		if (Settings.embededBrowserClient != null) {
			view.setWebViewClient(Settings.embededBrowserClient);
		}
		setContentView(view);
		if (getIntent().getData() != null) {
			view.loadUrl(getIntent().getData().toString());
		}
	}
}
