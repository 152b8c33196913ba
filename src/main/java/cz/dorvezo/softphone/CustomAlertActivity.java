/*
 * Reads the alert XML from the intent with the ali Tree and collects the title, the message and at
 * most three buttons with their url attributes. It then shows all of them as one dialog. Buttons
 * fill the positive, neutral and negative slots in that order, and a single OK button is added
 * when there is none. A static counter tracks live instances for instanceExists.
 */
package cz.dorvezo.softphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cz.dorvezo.ali.xml.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert given as XML in the extra "EXTRA_XML", e.g.
 * &lt;alert&gt;&lt;title&gt;..&lt;/title&gt;&lt;message&gt;..&lt;/message&gt;&lt;button url="http://.."&gt;Open&lt;/button&gt;&lt;button&gt;Close&lt;/button&gt;&lt;/alert&gt;.
 * Up to three buttons; one with a url opens it. Any button closes the alert.
 */
public class CustomAlertActivity extends Activity {
	/**
	 * Raised in onCreate and lowered in onDestroy, so it counts the activities created and not yet
	 * destroyed.
	 */
	private static int sInstances = 0;

	public static boolean instanceExists() {
		return sInstances > 0;
	}

	private String mTitle;
	private String mMessage;
	private final List<String> mButtons = new ArrayList<String>();
	private final List<String> mUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstances++;
		Tree alert = new Tree();
		// If loading fails, the title and message stay null and the dialog shows only OK.
		if (alert.load(getIntent().getStringExtra("EXTRA_XML"))) {
			for (Tree child : alert.getChildren()) {
				if (child.getName().equals("title")) {
					mTitle = child.getData();
				} else if (child.getName().equals("message")) {
					mMessage = child.getData();
				} else if (child.getName().equals("button") && mButtons.size() < 3) {
					mButtons.add(child.getData());
					// Added together with each button, so index i of mUrls belongs to button i.
					mUrls.add(child.getAttributes().get("url"));
				}
			}
			alert.delete();
		}
		showDialog(0);
	}

	@Override
	protected void onDestroy() {
		sInstances--;
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(mTitle).setMessage(mMessage);
		// Button i goes into slot which[i]; the cap of three keeps i inside this array.
		int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
		if (mButtons.isEmpty()) {
			mButtons.add(getString(R.string.ok));
			mUrls.add(null);
		}
		AlertDialog dialog = builder.create();
		for (int i = 0; i < mButtons.size(); i++) {
			final String url = mUrls.get(i);
			dialog.setButton(which[i], mButtons.get(i), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					if (url != null) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					finish();
				}
			});
		}
		// Back-key cancel also finishes the activity, so it never stays open without its dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		return dialog;
	}
}
