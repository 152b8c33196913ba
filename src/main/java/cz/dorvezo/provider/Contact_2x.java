/*
 * Binds Contact's abstract URIs and column names to the platform ContactsContract provider and
 * implements its per-contact helpers with ContactsContract calls. Contact's class initialization
 * constructs the single instance held in Contact.Utils, and this constructor's assignments are
 * what Phone.Lookup, Phone.getDefault and Contact.call later read; the remaining methods are
 * independent calls on a ContentResolver or Context.
 */
package cz.dorvezo.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

final class Contact_2x extends Contact
{
   public Contact_2x()
   {
      // These static assignments run each time an instance is built; Contact builds one, held in
      // Contact.Utils.
      CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
      CONTENT_FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

      SELECTION_HAS_PHONE_NUMER = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

      KEY = ContactsContract.Contacts.LOOKUP_KEY;
      NAME = ContactsContract.Contacts.DISPLAY_NAME;
      TYPE = _ID;
      LABEL = _ID;
      NUMBER = _ID;

      Insert.ACTION = Intent.ACTION_INSERT;
      Insert.PHONE = ContactsContract.Intents.Insert.PHONE;

      Search.ACTION_VIEW = ContactsContract.Intents.SEARCH_SUGGESTION_CLICKED;
      Search.ACTION_CREATE = ContactsContract.Intents.SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED;
      Search.ACTION_DIAL = ContactsContract.Intents.SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED;

      Phone.CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
      Phone.CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
      Phone.KEY = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY;
      Phone.NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
      Phone.TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
      Phone.LABEL = ContactsContract.CommonDataKinds.Phone.LABEL;
      Phone.NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
      // getDefault reads this column as the row's default flag and makeDefault writes 1 to it, so
      // the default is the contact's super-primary number.
      Phone.PRIMARY = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY;
      Phone.RINGTONE = ContactsContract.Contacts.CUSTOM_RINGTONE;

      Phone.Lookup.CONTENT_FILTER_URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
      // Order must match the Lookup column index constants and PHONE_PROJECTION, since callers
      // read either query's cursor by those indexes.
      Phone.Lookup.LOOKUP_PROJECTION = new String[]
      {
         ContactsContract.PhoneLookup._ID,
         ContactsContract.PhoneLookup.LOOKUP_KEY,
         ContactsContract.PhoneLookup.DISPLAY_NAME,
         ContactsContract.PhoneLookup.TYPE,
         ContactsContract.PhoneLookup.LABEL,
         ContactsContract.PhoneLookup.NUMBER,
         
         ContactsContract.PhoneLookup.CUSTOM_RINGTONE
      };      

      // Position is the getTypePrecedence result, so TYPE_CUSTOM ranks 0 and TYPE_PAGER 7.
      Phone.TYPE_PRECEDENCE = new int[] // Preferred call types.
      {
         ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM,
         ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
         ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
         ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
         ContactsContract.CommonDataKinds.Phone.TYPE_OTHER,
         ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME,
         ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
         ContactsContract.CommonDataKinds.Phone.TYPE_PAGER
      };
   }

   @Override
   public boolean hasKey()
   {
      return true;
   }

   @Override
   public boolean hasPhone()
   {
      return false;
   }

   @Override
   public Uri getContactUri(Uri target)
   {
      // Keeps only the numeric id at the end of target, so a URI ending in /42 becomes
      // Contacts.CONTENT_URI with 42 appended; parseId fails when the last segment is not a
      // number.
      return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContentUris.parseId(target));
   }

   @Override
   public Uri getLookupUri(long contact, String key)
   {
      return ContactsContract.Contacts.getLookupUri(contact, key);
   }

   @Override
   public Uri getLookupUri(ContentResolver resolver, Uri target)
   {
      return ContactsContract.Contacts.getLookupUri(resolver, target);
   }

   @Override
   public String getOrderKey(ContentResolver resolver)
   {
      String first;

      try
      {
         // Settings.System.getInt throws when the value is absent or not an integer; 1 selects the
         // primary sort key, any other integer the alternative one, and the exception falls back
         // to DISPLAY_NAME.
         if (Settings.System.getInt(resolver, "android.contacts.SORT_ORDER") == 1)
         {
            first = ContactsContract.Contacts.SORT_KEY_PRIMARY;
         }
         else
         {
            first = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
         }
      }
      catch (Settings.SettingNotFoundException exception)
      {
         first = ContactsContract.Contacts.DISPLAY_NAME;
      }

      return first;
   }

   @Override
   public String getAddressBookIndexSelection(ContentResolver resolver)
   {
      // Keeps, for each first character of the order key, the row with the smallest _ID, giving
      // one row per index letter; with DISPLAY_NAME as key and contacts Anna (5), Adam (9) and
      // Boris (3), the subquery yields 5 and 3. The subquery names view_contacts_restricted
      // directly.
      StringBuilder selection = new StringBuilder();

      selection.append(ContactsContract.Contacts.Data._ID);
      selection.append(" IN (SELECT MIN(");
      selection.append(ContactsContract.Contacts.Data._ID);
      selection.append(") FROM view_contacts_restricted GROUP BY SUBSTR(");
      selection.append(getOrderKey(resolver));
      selection.append(", 1, 1))");

      return selection.toString();
   }

   @Override
   public Bitmap getPhoto(ContentResolver resolver, Uri contact)
   {
      // openContactPhotoInputStream returns null when the contact has no photo, which the
      // inherited getPhoto turns into a null bitmap.
      return getPhoto(ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact));
   }

   @Override
   public CharSequence getPhoneLabel(Context context, int type, CharSequence label)
   {
      return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);
   }
}
