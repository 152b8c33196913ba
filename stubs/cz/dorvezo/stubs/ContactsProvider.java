/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts, ContactsContract):
 * the contacts the address book holds, their phone numbers and photos, in Robolectric's SQLite.
 * It answers the URIs the app uses - Contacts (all, by id, by lookup key, filtered by name, a
 * contact's photo), CommonDataKinds.Phone and PhoneLookup - and updates and deletes on them.
 * Phone registers it; tests give it contacts through add, addPhone and setPhoto. The data lives as
 * long as the test environment (the Application) does.
 */
package cz.dorvezo.stubs;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import org.robolectric.RuntimeEnvironment;

import java.text.Normalizer;

public class ContactsProvider extends ContentProvider {
	private static final String CONTACTS_TABLE = "contacts";
	private static final String PHONES_TABLE = "phones";
	private static final String PHOTOS_TABLE = "photos";
	/** The contacts view; the app's address-book index selection names it. */
	private static final String CONTACTS_VIEW = "view_contacts_restricted";
	private static final String PHONES_VIEW = "view_phones";
	private static final String LOOKUP_VIEW = "view_phone_lookup";
	/** Each word of the name, lower case and without accents, after a space: what a name filter matches. */
	private static final String NAME_WORDS = "name_words";

	private static final int CONTACTS = 1;
	private static final int CONTACTS_ID = 2;
	private static final int CONTACTS_LOOKUP = 3;
	private static final int CONTACTS_LOOKUP_ID = 4;
	private static final int CONTACTS_FILTER = 5;
	private static final int CONTACTS_PHOTO = 6;
	private static final int PHONES = 7;
	private static final int PHONES_ID = 8;
	private static final int PHONE_LOOKUP = 9;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/filter", CONTACTS_FILTER);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/" + Contacts.Photo.CONTENT_DIRECTORY, CONTACTS_PHOTO);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONES_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	private static Application sApplication;
	private static SQLiteDatabase sDatabase;

	/** A new contact with one number; returns its id. */
	public static long add(String name, int type, String number) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.DISPLAY_NAME_ALTERNATIVE, alternativeName(name));
		values.put(NAME_WORDS, " " + fold(name));
		SQLiteDatabase db = database();
		long contact = db.insert(CONTACTS_TABLE, null, values);
		values.clear();
		values.put(Contacts.LOOKUP_KEY, "r" + contact);
		db.update(CONTACTS_TABLE, values, Contacts._ID + "=?", new String[] { String.valueOf(contact) });
		addPhone(contact, type, number);
		return contact;
	}

	/** One more number for a contact; returns the number's row id (CommonDataKinds.Phone._ID). */
	public static long addPhone(long contact, int type, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, contact);
		values.put(Phone.TYPE, type);
		values.put(Phone.NUMBER, number);
		long phone = database().insert(PHONES_TABLE, null, values);
		notifyChange();
		return phone;
	}

	/** Gives a contact a photo: encoded image data, as a PNG or JPEG file holds it. */
	public static void setPhoto(long contact, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, contact);
		values.put(Contacts.Photo.PHOTO, photo);
		database().replace(PHOTOS_TABLE, null, values);
		notifyChange();
	}

	/** The database of the current test environment, made empty when a new environment starts. */
	private static synchronized SQLiteDatabase database() {
		Application application = RuntimeEnvironment.getApplication();
		if (sApplication != application) {
			if (sDatabase != null) {
				sDatabase.close();
			}
			sDatabase = SQLiteDatabase.create(null);
			createTables(sDatabase);
			sApplication = application;
		}
		return sDatabase;
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CONTACTS_TABLE + " (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Contacts.LOOKUP_KEY + " TEXT, " + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.DISPLAY_NAME_ALTERNATIVE + " TEXT, "
				+ NAME_WORDS + " TEXT, " + Contacts.CUSTOM_RINGTONE + " TEXT)");
		db.execSQL("CREATE TABLE " + PHONES_TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Phone.CONTACT_ID + " INTEGER, " + Phone.TYPE + " INTEGER, " + Phone.LABEL + " TEXT, " + Phone.NUMBER + " TEXT, "
				+ Phone.IS_SUPER_PRIMARY + " INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE " + PHOTOS_TABLE + " (" + Phone.CONTACT_ID + " INTEGER PRIMARY KEY, " + Contacts.Photo.PHOTO + " BLOB)");
		db.execSQL("CREATE VIEW " + CONTACTS_VIEW + " AS SELECT " + Contacts._ID + ", " + Contacts.LOOKUP_KEY + ", "
				+ Contacts.DISPLAY_NAME + ", " + Contacts.DISPLAY_NAME + " AS " + Contacts.SORT_KEY_PRIMARY + ", "
				+ Contacts.DISPLAY_NAME_ALTERNATIVE + " AS " + Contacts.SORT_KEY_ALTERNATIVE + ", " + Contacts.CUSTOM_RINGTONE + ", "
				+ "EXISTS (SELECT 1 FROM " + PHONES_TABLE + " WHERE " + Phone.CONTACT_ID + "=" + CONTACTS_TABLE + "." + Contacts._ID + ") AS "
				+ Contacts.HAS_PHONE_NUMBER + " FROM " + CONTACTS_TABLE);
		db.execSQL("CREATE VIEW " + PHONES_VIEW + " AS SELECT " + PHONES_TABLE + "." + Phone._ID + " AS " + Phone._ID + ", "
				+ Phone.CONTACT_ID + ", " + Phone.TYPE + ", " + Phone.LABEL + ", " + Phone.NUMBER + ", " + Phone.IS_SUPER_PRIMARY + ", "
				+ Phone.LOOKUP_KEY + ", " + Phone.DISPLAY_NAME + ", " + Phone.CUSTOM_RINGTONE + " FROM " + PHONES_TABLE + " JOIN "
				+ CONTACTS_TABLE + " ON " + CONTACTS_TABLE + "." + Contacts._ID + "=" + Phone.CONTACT_ID);
		db.execSQL("CREATE VIEW " + LOOKUP_VIEW + " AS SELECT " + Phone.CONTACT_ID + " AS " + PhoneLookup._ID + ", "
				+ Phone.LOOKUP_KEY + ", " + Phone.DISPLAY_NAME + ", " + Phone.TYPE + " AS " + PhoneLookup.TYPE + ", "
				+ Phone.LABEL + " AS " + PhoneLookup.LABEL + ", " + Phone.NUMBER + " AS " + PhoneLookup.NUMBER + ", "
				+ Phone.CUSTOM_RINGTONE + " FROM " + PHONES_VIEW);
	}

	/** Lower case, accents dropped: "Čeněk" gives "cenek". */
	private static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** The family name first: "Jan Novák" gives "Novák, Jan"; one word stays as it is. */
	private static String alternativeName(String name) {
		String trimmed = name.trim();
		int last = trimmed.lastIndexOf(' ');
		return last < 0 ? trimmed : trimmed.substring(last + 1) + ", " + trimmed.substring(0, last).trim();
	}

	private static void notifyChange() {
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	/** A WHERE clause with its parameters. */
	private static final class Where {
		final String mSelection;
		final String[] mArgs;

		Where(String selection, String... args) {
			mSelection = selection;
			mArgs = args;
		}

		/** This clause and the caller's, both holding. */
		Where and(String selection, String[] args) {
			if (selection == null || selection.length() == 0) {
				return this;
			}
			String[] all = args == null ? mArgs : new String[mArgs.length + args.length];
			if (args != null) {
				System.arraycopy(mArgs, 0, all, 0, mArgs.length);
				System.arraycopy(args, 0, all, mArgs.length, args.length);
			}
			return new Where("(" + mSelection + ") AND (" + selection + ")", all);
		}
	}

	/**
	 * The contacts a contacts URI names. A lookup URI with an id names that contact when its key
	 * still matches, or else the contacts with the key, so a stale id is still found.
	 */
	private Where contacts(int match, Uri uri) {
		switch (match) {
		case CONTACTS:
			return new Where("1");
		case CONTACTS_ID:
			return new Where(Contacts._ID + "=?", uri.getLastPathSegment());
		case CONTACTS_LOOKUP:
			return new Where(Contacts.LOOKUP_KEY + "=?", uri.getPathSegments().get(2));
		case CONTACTS_LOOKUP_ID: {
			String key = uri.getPathSegments().get(2);
			Where byId = new Where(Contacts._ID + "=? AND " + Contacts.LOOKUP_KEY + "=?", uri.getLastPathSegment(), key);
			Cursor cursor = database().query(CONTACTS_TABLE, new String[] { Contacts._ID }, byId.mSelection, byId.mArgs, null, null, null);
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found ? byId : new Where(Contacts.LOOKUP_KEY + "=?", key);
		}
		case CONTACTS_FILTER: {
			String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
			String pattern = "% " + fold(filter).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			return new Where(Contacts._ID + " IN (SELECT " + Contacts._ID + " FROM " + CONTACTS_TABLE + " WHERE " + NAME_WORDS
					+ " LIKE ? ESCAPE '\\')", pattern);
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = sMatcher.match(uri);
		String table;
		Where where;
		switch (match) {
		case CONTACTS_PHOTO:
			table = PHOTOS_TABLE;
			where = new Where(Phone.CONTACT_ID + "=?", uri.getPathSegments().get(1));
			break;
		case PHONES:
			table = PHONES_VIEW;
			where = new Where("1");
			break;
		case PHONES_ID:
			table = PHONES_VIEW;
			where = new Where(Phone._ID + "=?", uri.getLastPathSegment());
			break;
		case PHONE_LOOKUP:
			// Android's SQLite function behind PhoneNumberUtils.compare: "+420 123 456 789" equals "+420123456789".
			table = LOOKUP_VIEW;
			where = new Where("PHONE_NUMBERS_EQUAL(" + PhoneLookup.NUMBER + ", ?, 0)", uri.getLastPathSegment());
			break;
		default:
			table = CONTACTS_VIEW;
			where = contacts(match, uri);
		}
		where = where.and(selection, selectionArgs);
		Cursor cursor = database().query(table, projection, where.mSelection, where.mArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	/** A number made the default (IS_SUPER_PRIMARY) stops the contact's other numbers being it; a contact's CUSTOM_RINGTONE. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sMatcher.match(uri);
		SQLiteDatabase db = database();
		int count;
		if (match == PHONES_ID) {
			String id = uri.getLastPathSegment();
			Where where = new Where(Phone._ID + "=?", id).and(selection, selectionArgs);
			db.beginTransaction();
			try {
				Integer primary = values.getAsInteger(Phone.IS_SUPER_PRIMARY);
				if (primary != null && primary != 0) {
					db.execSQL("UPDATE " + PHONES_TABLE + " SET " + Phone.IS_SUPER_PRIMARY + "=0 WHERE " + Phone.CONTACT_ID + "=(SELECT "
							+ Phone.CONTACT_ID + " FROM " + PHONES_TABLE + " WHERE " + Phone._ID + "=?)", new Object[] { id });
				}
				count = db.update(PHONES_TABLE, values, where.mSelection, where.mArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			Where where = contacts(match, uri).and(selection, selectionArgs);
			count = db.update(CONTACTS_TABLE, values, where.mSelection, where.mArgs);
		}
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	/** Deletes contacts, with their numbers and photos. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = contacts(sMatcher.match(uri), uri).and(selection, selectionArgs);
		SQLiteDatabase db = database();
		int count = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CONTACTS_VIEW, new String[] { Contacts._ID }, where.mSelection, where.mArgs, null, null, null);
			while (cursor.moveToNext()) {
				String[] id = { cursor.getString(0) };
				db.delete(PHONES_TABLE, Phone.CONTACT_ID + "=?", id);
				db.delete(PHOTOS_TABLE, Phone.CONTACT_ID + "=?", id);
				count += db.delete(CONTACTS_TABLE, Contacts._ID + "=?", id);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
		case CONTACTS_FILTER:
			return Contacts.CONTENT_TYPE;
		case CONTACTS_ID:
		case CONTACTS_LOOKUP:
		case CONTACTS_LOOKUP_ID:
			return Contacts.CONTENT_ITEM_TYPE;
		case PHONES:
			return Phone.CONTENT_TYPE;
		case PHONES_ID:
			return Phone.CONTENT_ITEM_TYPE;
		default:
			return null;
		}
	}

	/** The app adds no contacts through the provider; the address book's own screens do. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Unsupported URI " + uri);
	}
}
