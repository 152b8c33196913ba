package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that exposes its vertical scroll range and offset.
 */
public class ScrollableWebView extends WebView {

	public ScrollableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Total height of the scrollable content, in pixels.
	 */
	public int getVScrollSize() {
		return computeVerticalScrollRange();
	}

	/**
	 * Current vertical scroll position, in pixels; scrollTo(0, offset) returns to it.
	 */
	public int getVScrollOffset() {
		return computeVerticalScrollOffset();
	}
}
