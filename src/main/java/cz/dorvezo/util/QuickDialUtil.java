package cz.dorvezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.service.SoftphoneApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick dial table and photos, kept in the app's private files. The table is one file holding the
 * serialized items; each photo is a PNG file named by getPhotoFile().
 */
public class QuickDialUtil {
	private static final String TABLE_FILE = "QuickDialTable";
	private static final String PHOTO_FILE_PREFIX = "QuickDial.";

	/**
	 * One quick dial slot. A null label marks an entry that was never saved.
	 */
	public static class QuickDialItem implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Slot id, which equals the slot's index in the table.
		 */
		public final int id;
		public String name;
		public String label;
		public String number;
		/**
		 * Names the photo file: "QuickDial." + photoId.
		 */
		public int photoId;

		public QuickDialItem(int id) {
			this.id = id;
			this.photoId = id;
		}

		public String getPhotoFile() {
			return PHOTO_FILE_PREFIX + photoId;
		}
	}

	/**
	 * Items keyed by slot id. Empty when nothing was saved yet.
	 */
	@SuppressWarnings("unchecked")
	public static SparseArray<QuickDialItem> load(Context context) {
		SparseArray<QuickDialItem> items = new SparseArray<QuickDialItem>();
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(TABLE_FILE));
			for (QuickDialItem item : (List<QuickDialItem>) in.readObject()) {
				items.put(item.id, item);
			}
		} catch (FileNotFoundException e) {
			// no table saved yet
		} catch (IOException e) {
			JNI.log3("Cannot read quick dial table: " + e);
		} catch (ClassNotFoundException e) {
			JNI.log3("Cannot read quick dial table: " + e);
		} finally {
			Util.close(in);
		}
		return items;
	}

	public static void save(Context context, SparseArray<QuickDialItem> items) {
		ArrayList<QuickDialItem> list = new ArrayList<QuickDialItem>(items.size());
		for (int i = 0; i < items.size(); i++) {
			list.add(items.valueAt(i));
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(TABLE_FILE, Context.MODE_PRIVATE));
			out.writeObject(list);
		} catch (IOException e) {
			JNI.log3("Cannot write quick dial table: " + e);
		} finally {
			Util.close(out);
		}
	}

	/**
	 * The stored photo, or null when there is none.
	 */
	public static Bitmap loadPhoto(Context context, String file) {
		File photo = context.getFileStreamPath(file);
		if (!photo.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(photo.getPath());
	}

	public static void savePhoto(Context context, Bitmap photo, String file) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(file, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			JNI.log3("Cannot write quick dial photo: " + e);
		} finally {
			Util.close(out);
		}
	}

	public static void removePhoto(Context context, String file) {
		context.deleteFile(file);
	}

	/**
	 * The item whose number equals the given one exactly, or null.
	 */
	public static QuickDialItem queryByNumber(String number) {
		SparseArray<QuickDialItem> items = load(SoftphoneApplication.sInstance);
		for (int i = 0; i < items.size(); i++) {
			QuickDialItem item = items.valueAt(i);
			if (item.number.equals(number)) {
				return item;
			}
		}
		return null;
	}
}
