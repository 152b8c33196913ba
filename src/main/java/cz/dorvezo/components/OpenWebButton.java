package cz.dorvezo.components;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.R;

/**
 * A button that opens a web page, in the embedded browser or, when set native, in the system
 * browser. In XML the page is given by the url attribute.
 */
public class OpenWebButton extends Button {
	private String mUrl;
	private boolean mNative = false;

	public OpenWebButton(Context context, String url) {
		super(context);
		mUrl = url;
		init();
	}

	public OpenWebButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OpenWebButton);
		mUrl = a.getString(R.styleable.OpenWebButton_url);
		a.recycle();
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWeb();
			}
		});
	}

	/**
	 * true opens the system browser instead of EmbededBrowserActivity.
	 */
	public void setNative(boolean nativeBrowser) {
		mNative = nativeBrowser;
	}

	/**
	 * Called on every click, before the page opens.
	 */
	protected void onOpenWeb() {
	}

	/**
	 * Account management may change the URL first. Without a URL nothing opens.
	 */
	private void openWeb() {
		String url = Settings.accountManagement.changeOpenWebButtonUrl(this, mUrl);
		onOpenWeb();
		if (url == null) return;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!mNative) {
			i.setClass(getContext(), EmbededBrowserActivity.class);
		}
		getContext().startActivity(i);
	}
}
