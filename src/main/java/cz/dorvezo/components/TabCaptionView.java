/*
 * Builds one tab caption as a vertical, centered layout with an icon image above a text label.
 */
package cz.dorvezo.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.softphone.R;

/**
 * Single tab for a TabHost with icon on top and title text below it.
 */
public class TabCaptionView extends LinearLayout {

    /**
     * The context must be an Activity, since its layout inflater is used to create the label.
     */
    public TabCaptionView(Context context, String titleText, Drawable icon, int iconWidth, int iconHeight) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER); 
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(icon);
        // The icon is laid out at exactly iconWidth by iconHeight.
        LayoutParams iconLayoutParams = new LayoutParams(iconWidth, iconHeight);
                
        final LayoutInflater  layoutInflater = ((Activity)context).getLayoutInflater();
        final TextView captionView = (TextView)layoutInflater.inflate(R.layout.top_tab_text_view, null);
        // The dimension is already in pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.top_tab_font_size));        
        captionView.setText(titleText);
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Integer division: an icon height of 48 gives a 4-pixel bottom margin under the label.
        labelLayoutParams.bottomMargin = iconHeight / 10;
        
     // Add icon and label to the tab button.
        TabCaptionView.this.addView(imageView,  iconLayoutParams);
        TabCaptionView.this.addView(captionView, labelLayoutParams);
    }
}
