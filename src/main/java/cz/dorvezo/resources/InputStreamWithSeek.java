package cz.dorvezo.resources;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Seekable stream over a raw resource, through which the native library reads the app's
 * ringtones (registered by raw resource id).
 */
public class InputStreamWithSeek extends InputStream {
	private static Context sContext;

	private final int mResId;
	private InputStream mStream;
	private long mPosition;

	/**
	 * Must run before a stream is opened.
	 */
	public static void init(Context context) {
		sContext = context;
	}

	public InputStreamWithSeek(int resId) {
		mResId = resId;
		mStream = sContext.getResources().openRawResource(resId);
	}

	@Override
	public int read() throws IOException {
		int b = mStream.read();
		if (b >= 0) {
			mPosition++;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int n = mStream.read(buffer, offset, length);
		if (n > 0) {
			mPosition += n;
		}
		return n;
	}

	/**
	 * Moves to the absolute position. Going back reopens the resource; a position past the end
	 * stops at the end.
	 */
	public void seek(long position) throws IOException {
		if (position < mPosition) {
			mStream.close();
			mStream = sContext.getResources().openRawResource(mResId);
			mPosition = 0;
		}
		while (mPosition < position) {
			long n = mStream.skip(position - mPosition);
			if (n <= 0) {
				break;
			}
			mPosition += n;
		}
	}

	@Override
	public void close() throws IOException {
		mStream.close();
	}
}
