/*
 * Shows the enabled accounts as a striped table, and tapping a row makes that account the default
 * through JNI, then closes the activity. ListData.fillLists fills both the enabled and the
 * disabled lists, but only enabled accounts are drawn.
 */
package cz.dorvezo.softphone;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.dorvezo.forms.data.ListData;
import cz.dorvezo.jni.JNI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProvidersDialogActivity extends Activity {
	TableLayout mProviderList;
	List<ListData> mEnabledList = new ArrayList<ListData>();
	List<ListData> mDisabledList = new ArrayList<ListData>();

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.providers_dialog);

		mProviderList=(TableLayout) findViewById(R.id.providers_dialog_table);
		fillEnabledTable();
	}

	private void fillEnabledTable() {
		mProviderList.removeAllViews();
		ListData.fillLists(mEnabledList, mDisabledList);

		boolean stripe = true;
		ImageView img;
		TextView text;
		TableRow.LayoutParams layout;
		int margin, fontSize;

		final Iterator<ListData> i = mEnabledList.iterator();
		while(i.hasNext()) {
			final ListData acc = i.next();
			final TableRow row = new TableRow(this);
			// Rows alternate between two translucent backgrounds, starting with the first color.
			row.setBackgroundColor(stripe?0x22000000:0x22AAFFAA);

			img = new ImageView(this);
			// The left icon marks the default account.
			img.setImageResource(acc.mDef? R.drawable.grayout: R.drawable.empty);
			layout = new TableRow.LayoutParams();
			final DisplayMetrics dm = getResources().getDisplayMetrics();
			// A 10 dp margin in pixels, e.g. density 1.5 gives 15 px.
			margin = (int)(10 * dm.density);
			layout.leftMargin  = margin;
			layout.gravity = Gravity.CENTER;
			row.addView(img, layout);

			text = new TextView(this);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setFocusable(true);
			text.setText(acc.mTitle);
			// Converts 20 sp to pixels, e.g. scaledDensity 2.0 gives 40; it is then set in pixels
			// so it is not scaled twice.
			fontSize = (int)(20 * dm.scaledDensity);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			text.setTextColor(Color.WHITE);
			text.setTypeface(text.getTypeface(), Typeface.BOLD);
			layout = new TableRow.LayoutParams();
			layout.weight = 1;
			layout.leftMargin = margin;
			layout.bottomMargin = margin;
			// The whole row is clickable, and it passes the account id through the listener's mId.
			row.setOnClickListener(new IndexClickListener(acc.mId) {
				@Override public void onClick(View v) {
					JNI.setDefaultAccountId(mId);
					ProvidersDialogActivity.this.finish();
				}
			});
			row.addView(text, layout);

			img = new ImageView(this);
			// The right icon shows only when incoming calls are not disabled for the account.
			img.setImageResource(acc.mIncomingDisabled? R.drawable.empty: R.drawable.grayin);
			layout = new TableRow.LayoutParams();
			layout.gravity = Gravity.CENTER;
			layout.rightMargin = margin;
			row.addView(img, layout);

			mProviderList.addView(row);

			stripe = !stripe;
		}
	}
}
