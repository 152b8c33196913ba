/*
 * Looks up contacts and phone numbers through the platform contacts provider and starts calls to
 * them. The static column names and URIs stay null until Contact's class initialization builds
 * Utils, a Contact_2x whose constructor fills them; Insert, Search and Phone call load to force
 * that first. Phone.Lookup queries by number or address, Phone.getDefault picks one phone row of a
 * contact, asking the user when no row is primary, and call dials a string directly or queries a
 * contact's phones and dials the pick. Dialing records the target in settings, then finishes a
 * pending transfer or opens the call or dialog screen.
 */
package cz.dorvezo.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.preferences.Constants;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.CallActivity;
import cz.dorvezo.softphone.DialogActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.Util;

import java.io.IOException;
import java.io.InputStream;

public abstract class Contact implements BaseColumns
{
   public static Uri CONTENT_FILTER_URI;
   public static Uri CONTENT_URI;
   public static String KEY;
   public static String LABEL;
   public static String NAME;
   public static String NUMBER;
   public static String SELECTION_HAS_PHONE_NUMER;
   public static String TYPE;

   /**
    * Has no body; calling it still triggers Contact's class initialization, which runs the Utils
    * initializer below, so the nested classes' static blocks use it to get the shared fields
    * assigned before they are read.
    */
   public static final void load()
   {
   }

   /**
    * Its Contact_2x constructor assigns the URI and column-name fields declared in this class and
    * its nested classes, so they are set once Contact is initialized.
    */
   public static final Contact Utils = new Contact_2x();

   public static final class Insert
   {
      public static String ACTION;
      public static String PHONE;

      static
      {
         Contact.load();
      }
   }

   public static final class Search
   {
      public static String ACTION_VIEW;
      public static String ACTION_CREATE;
      public static String ACTION_DIAL;

      static
      {
         Contact.load();
      }
   }

   public static final class Phone implements BaseColumns
   {
      public static Uri CONTENT_URI;
      public static String CONTACT_ID;
      public static String KEY;
      public static String NAME;
      public static String TYPE;
      public static String LABEL;
      public static String NUMBER;
      public static String PRIMARY;
      public static String RINGTONE;
      public static int[] TYPE_PRECEDENCE;

      static
      {
         Contact.load();
      }

      public static final class Lookup
      {
         /**
          * Both projections used by this class list their columns in this order, so a cursor from
          * either query path can be read with these indexes.
          */
         public static final int ID_COLUMN_INDEX = 0;
         public static final int KEY_COLUMN_INDEX = 1;
         public static final int NAME_COLUMN_INDEX = 2;
         public static final int TYPE_COLUMN_INDEX = 3;
         public static final int LABEL_COLUMN_INDEX = 4;
         public static final int NUMBER_COLUMN_INDEX = 5;
         
         public static final int RINGTONE_COLUMN_INDEX = 6;
         
         protected static Uri CONTENT_FILTER_URI;
         protected static String[] LOOKUP_PROJECTION;

         /**
          * Used for the exact-match path; its first column is the owning contact's id, matching
          * ID_COLUMN_INDEX.
          */
         private static final String[] PHONE_PROJECTION =
         {
            CONTACT_ID,
            KEY,
            NAME,
            TYPE,
            LABEL,
            NUMBER,
            
            RINGTONE
         };

         private static final class QueryData
         {
            public Uri uri;
            public String[] projection;
            public String selection;
            public String[] arguments;
            public String order;

            public QueryData(Uri uri, String[] projection, String selection, String[] arguments, String order)
            {
               this.uri = uri;
               this.projection = projection;
               this.selection = selection;
               this.arguments = arguments;
               this.order = order;
            }
         }

         /**
          * A target made only of dialable characters and spaces goes through the lookup filter
          * URI, URL-encoded as a path segment, so the provider matches it as a phone number;
          * anything else, such as "user@host", is matched exactly against the phone NUMBER column.
          * NUMBER and CONTENT_URI here resolve to Phone's fields.
          */
         private static QueryData getQueryData(String target)
         {
            QueryData data;

            if (isDialable(target))
            {
               data = new QueryData(Uri.withAppendedPath(CONTENT_FILTER_URI, Uri.encode(target)), LOOKUP_PROJECTION, null, null, null);
            }
            else
            {
               final String selection = NUMBER + "=?";
               final String[] arguments = new String[] { target };

               data = new QueryData(CONTENT_URI, PHONE_PROJECTION, selection, arguments, null);
            }

            return data;
         }

         /**
          * Stops at the first character PhoneNumberUtils does not count as dialable, spaces
          * excepted; "+1 555 0100" passes, "user@host" fails at 'u', and an empty target passes
          * because the loop never runs.
          */
         private static boolean isDialable(String target)
         {
            boolean dialable = true;

            for (int i = 0; i < target.length(); i++)
            {
               final char c = target.charAt(i);

               if (!PhoneNumberUtils.isDialable(c) && c != ' ')
               {
                  dialable = false;

                  break;
               }
            }

            return dialable;
         }

         public static Cursor query(ContentResolver resolver, String target)
         {
            QueryData data = getQueryData(target);

            return resolver.query(data.uri, data.projection, data.selection, data.arguments, data.order);
         }

         public static void startQuery(AsyncQueryHandler handler, int token, Object cookie, String target)
         {
            QueryData data = getQueryData(target);

            handler.startQuery(token, cookie, data.uri, data.projection, data.selection, data.arguments, data.order);
         }
      }

      /**
       * Returns the type's index in TYPE_PRECEDENCE, lower meaning preferred, or the array length
       * for an unlisted type; with Contact_2x's list TYPE_MOBILE gives 1 and an unlisted type
       * gives 8.
       */
      public static int getTypePrecedence(int type)
      {
         int precedence = TYPE_PRECEDENCE.length;

         for (int i = 0; i < TYPE_PRECEDENCE.length; i++)
         {
            if (type == TYPE_PRECEDENCE[i])
            {
               precedence = i;

               break;
            }
         }

         return precedence;
      }

      public static interface OnPickListener
      {
         public void onPick(int position);
      }

      /**
       * Reports one phone row's position to onPickListener or shows a chooser. An empty cursor
       * returns null without calling the listener; a single row, or the first row with non-zero
       * PRIMARY, is picked at once and null returned; otherwise the chooser's show result is
       * returned, null when only one distinct number remains. The primary search starts from the
       * cursor's current position, and the cursor must stay open until the listener has run.
       */
      public static AlertDialog getDefault(final Context context, final Cursor cursor, final OnPickListener onPickListener)
      {
         AlertDialog dialog = null;

         final int id = cursor.getColumnIndexOrThrow(_ID);
         final int number = cursor.getColumnIndexOrThrow(NUMBER);
         final int primary = cursor.getColumnIndexOrThrow(PRIMARY);

         if (cursor.getCount() != 0)
         {
            if (cursor.getCount() == 1)
            {
               // Single phone number is always default.
               cursor.moveToFirst();
            }
            else
            {
               // Stops on the first row with non-zero PRIMARY; if there is none the cursor ends
               // after the last row, which selects the chooser below.
               while (cursor.moveToNext())
               {
                  if (cursor.getInt(primary) != 0)
                  {
                     break;
                  }
               }
            }

            if (cursor.isAfterLast())
            {
               // Lists the contact's distinct numbers with a remember checkbox; picking an item
               // reports that item's cursor position and, if the box is checked, marks that row as
               // default first.
               final class CallDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener
               {
                  private final ArrayAdapter<PhoneItem> mAdapter;
                  private final CheckBox mMakeDefaultNumberView;

                  final class PhoneItem
                  {
                     public long id;
                     public String number;
                     public int position;

                     public PhoneItem(long id, String number, int position)
                     {
                        this.id = id;
                        this.number = number;
                        this.position = position;
                     }

                     @Override
                     public String toString()
                     {
                        return number;
                     }
                  }

                  public CallDialog(Context context, Cursor cursor, int id, int number)
                  {
                     super(context);

                     final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                     mMakeDefaultNumberView = (CheckBox) inflater.inflate(R.layout.remember, null);
                     mAdapter = new ArrayAdapter<PhoneItem>(context, android.R.layout.select_dialog_item);

                     cursor.moveToFirst();

                     // Walks all rows from the first; a number PhoneNumberUtils.compare finds
                     // equal to one already listed is skipped, so equivalent spellings of one
                     // number may share a single entry that keeps the first row's id and position.
                     while (true)
                     {
                        final long phoneId = cursor.getLong(id);
                        final String phoneNumber = cursor.getString(number);

                        boolean unique = true;

                        for (int i = 0; i < mAdapter.getCount(); i++)
                        {
                           PhoneItem phone = mAdapter.getItem(i);

                           if (PhoneNumberUtils.compare(phoneNumber, phone.number))
                           {
                              unique = false;

                              break;
                           }
                        }

                        if (unique)
                        {
                           mAdapter.add(new PhoneItem(phoneId, phoneNumber, cursor.getPosition()));
                        }

                        if (!cursor.moveToNext())
                        {
                           break;
                        }
                     }

                     setAdapter(mAdapter, this);
                     setTitle(R.string.call_using);
                     setView(mMakeDefaultNumberView);
                  }

                  @Override
                  public AlertDialog show()
                  {
                     AlertDialog dialog = null;

                     // With a single distinct number no dialog is shown: item 0 is picked
                     // directly, and the null result tells getDefault's caller the pick already
                     // happened.
                     if (mAdapter.getCount() == 1)
                     {
                        onClick(null, 0);
                     }
                     else
                     {
                        dialog = super.show();
                     }

                     return dialog;
                  }

                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     PhoneItem item = mAdapter.getItem(which);

                     // A row marked this way can be found as primary by a later getDefault, which
                     // then skips the chooser.
                     if (mMakeDefaultNumberView.isChecked())
                     {
                        makeDefault(context.getContentResolver(), item.id);
                     }

                     onPickListener.onPick(item.position);
                  }
               }

               dialog = new CallDialog(context, cursor, id, number).show();
            }
            else
            {
               onPickListener.onPick(cursor.getPosition());
            }
         }

         return dialog;
      }

      public static void makeDefault(ContentResolver resolver, long phoneId)
      {
         final Uri uri = ContentUris.withAppendedId(CONTENT_URI, phoneId);
         final ContentValues values = new ContentValues(1);

         values.put(PRIMARY, 1);

         resolver.update(uri, values, null, null);
      }
   }

   public abstract boolean hasKey();
   public abstract boolean hasPhone();

   public abstract Uri getContactUri(Uri target);
   public abstract Uri getLookupUri(long contact, String key);
   public abstract Uri getLookupUri(ContentResolver resolver, Uri target);

   public abstract String getOrderKey(ContentResolver resolver);
   public abstract String getAddressBookIndexSelection(ContentResolver resolver);

   public abstract Bitmap getPhoto(ContentResolver resolver, Uri contact);
   /**
    * Decodes the stream into a bitmap and closes it; a null stream gives null, and an IOException,
    * which only close can throw here, also gives null.
    */
   protected Bitmap getPhoto(InputStream stream)
   {
      Bitmap photo;

      if (stream == null)
      {
         photo = null;
      }
      else
      {
         try
         {
            photo = BitmapFactory.decodeStream(stream);

            stream.close();
         }
         catch (IOException exception)
         {
            photo = null;
         }
      }

      return photo;
   }

   public abstract CharSequence getPhoneLabel(Context context, int type, CharSequence label);

   /**
    * Does nothing for an empty target or while Softphone.Calls.disabled() is true. Otherwise
    * records the target, then completes the first transfer in progress to this target, or opens
    * CallActivity with a tel: URI when multiple calls are allowed or no non-terminal call exists,
    * else DialogActivity with extra "dialog" set to 1.
    */
   private static final void call(Activity context, String target)
   {
      if (target.length() != 0 && !Softphone.Calls.disabled())
      {
         Instance.Settings.setOptionValue(Constants.LAST_DIALED_URI, target);

         final String callToTransfer = Util.getFirstCallBeeingTransfered();

         if (callToTransfer != null)
         {
            Softphone.Calls.finishTransfer(callToTransfer, target, "");
         }
         else
         {
            Intent intent;

            if (Settings.Features.Calls.multiple || (Softphone.Calls.getNonTerminalCallCount() == 0))
            {
               intent = new Intent(context, CallActivity.class);

               intent.setData(Uri.fromParts("tel", target, null));
               intent.putExtra(CallActivity.INTENT_EXTRA_CALL_FROM_SOFTPHONE, true);
            }
            else
            {
               intent = new Intent(context, DialogActivity.class);

               intent.putExtra("dialog", 1);
            }

            context.startActivity(intent);
         }
      }
   }

   public static final void call(Activity context, Object target)
   {
      call(context, target, null);
   }

   /**
    * Returns true only when a chooser dialog is left open; the cursor is then closed and
    * onDismissListener called on dismissal, and in every other case the listener is never called.
    * A String target is trimmed and dialed at once, so " 555 " dials "555"; any other target is
    * taken as a contact id whose phone rows are queried.
    */
   public static final boolean call(final Activity context, Object target, final DialogInterface.OnDismissListener onDismissListener)
   {
      final boolean called;

      if (target instanceof String)
      {
         call(context, ((String) target).trim());

         called = false;
      }
      else
      {
         final String[] projection =
         {
            Phone._ID,
            Phone.NUMBER,
            Phone.PRIMARY
         };

         final String selection = Phone.CONTACT_ID + "=?";
         final String[] arguments = new String[1];
         
         // A Uri supplies its last path segment, so a contact URI ending in /42 gives "42";
         // anything else uses toString, so a Long 42 also gives "42".
         arguments[0] = (target instanceof Uri) ? ((Uri) target).getLastPathSegment() : target.toString();
         
         
         final String order = Phone.NUMBER + " ASC";
         final Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection, arguments, order);

         if (cursor == null)
         {
            called = false;
         }
         else
         {
            AlertDialog dialog = Phone.getDefault(context, cursor, new Phone.OnPickListener()
            {
               @Override
               public void onPick(int position)
               {
                  cursor.moveToPosition(position);

                  // Index 1 is Phone.NUMBER in the projection above; changing that projection's
                  // order requires changing this index.
                  call(context, cursor.getString(1));
               }
            });

            // A null dialog means any pick already ran synchronously inside getDefault, so the
            // cursor can be closed now.
            if (dialog == null)
            {
               cursor.close();

               called = false;
            }
            else
            {
               // The chooser still reads the cursor when an item is clicked, so closing waits for
               // dismissal.
               dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
               {
                  @Override
                  public void onDismiss(DialogInterface dialog)
                  {
                     cursor.close();

                     if (onDismissListener != null)
                     {
                        onDismissListener.onDismiss(dialog);
                     }
                  }
               });

               called = true;
            }
         }
      }

      return called;
   }
}
