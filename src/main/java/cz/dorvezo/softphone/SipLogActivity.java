/*
 * Shows the native SIP log as HTML-escaped text in a scrolling web view, with buttons to clear it,
 * copy it to the clipboard or upload it with a description, and menu items to save it to a file or
 * jump to a position. onCreate loads the log and wires the buttons, while the four dialogs are
 * built on demand by onCreateDialog from their int ids. An upload reports its outcome by showing
 * either the OK or the error dialog. The move menu item starts SipLogMoverDialog with the current
 * scroll size and offset, and onActivityResult scrolls to the position it returns.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cz.dorvezo.components.ScrollableWebView;
import cz.dorvezo.jni.HttpsCallback;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SoftphoneActivity;

import java.net.HttpURLConnection;

public class SipLogActivity extends SoftphoneActivity {
  /**
   * Rendered log view, shared by the button listeners, the menu handler and onActivityResult.
   */
  ScrollableWebView mLog;

  private static final String TEXT_HTML = "text/html";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sip_log);

    mLog = (ScrollableWebView) findViewById(R.id.sip_log_log);

    // Raw log text is escaped so that any markup characters in logged messages show as text
    // instead of being parsed as HTML.
    String text = JNI.getLog();
    // Ampersands must be escaped first: if "<" became "&lt;" before this step, that entity would
    // turn into "&amp;lt;" and show literally.
    text = text.replace("&", "&amp;");
    text = text.replace("<", "&lt;");
    text = text.replace(">", "&gt;");
    // HTML collapses line breaks, so each newline becomes a break tag; for example "a<b\nc" ends
    // up as "a&lt;b<br>c".
    text = text.replace("\n", "<br>");
    mLog.loadDataWithBaseURL(null, text, TEXT_HTML, "utf-8", null);

    Button clear=(Button)findViewById(R.id.sip_log_clear);
    clear.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Both the displayed page and the native log buffer are emptied, so a later copy or upload
        // starts from nothing.
        mLog.loadData("",TEXT_HTML,"utf-8");
        JNI.clearLog();
      }});

    Button send=(Button)findViewById(R.id.sip_log_send_to_dorvezo);
    send.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDialog(SEND_DIALOG);
      }});

    if (Settings.hideSipLogSendToDorvezo) {
      send.setVisibility(View.GONE);
    }

    Button copy=(Button)findViewById(R.id.sip_log_copy_all);
    copy.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ClipboardManager clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies a fresh native log instead of the displayed HTML, so the clipboard gets unescaped
        // text, including lines logged after the screen opened.
        clipboardManager.setText(JNI.getLog()); 
      }});
    
    mLog.setPictureListener(new WebView.PictureListener() {
      
      @Override
      public void onNewPicture(WebView view, Picture picture) {
        // Every new rendering pages to the bottom, so the view keeps showing the newest lines.
        mLog.pageDown(true);
      }
    });
    
  }

  /**
   * Ids passed to showDialog; Android builds each managed dialog once and reuses it, so typed text
   * stays in its field between openings.
   */
  private static final int SEND_DIALOG = 1;
  private static final int SAVE_DIALOG = 2;
  private static final int POST_OK_DIALOG = 3;
  private static final int POST_ERROR_DIALOG = 4;

  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case SEND_DIALOG: {
      final EditText edSend = new EditText(this);
      edSend.setText("");

      dialog = 
          new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.description))
          .setMessage(getResources().getString(R.string.please_enter_description))
          .setPositiveButton(getResources().getString(R.string.send), 
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // The typed text is the description sent with the log, not a file name.
              String filename = edSend.getText().toString();
              // A false return shows the error dialog at once; otherwise the result arrives later
              // through onResponse.
              boolean result=  JNI.postSipLog("https://logs.example/SIPLog/upload.php", filename, new HttpsCallback()
              {
                @Override
                public void onResponse(int result, final String content)
                {
                  // Skips the dialog when the activity is already finishing, since there is no
                  // window left to show it on.
                  if (! isFinishing()) {
                    // Only status 200 counts as success; any other code, such as 302 or 500, shows
                    // the error dialog.
                    showDialog((result==HttpURLConnection.HTTP_OK) ? POST_OK_DIALOG : POST_ERROR_DIALOG);
                  }
                }
                
              });
              if (!result) {
                showDialog(POST_ERROR_DIALOG);
              }
            }
          })
          .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {}
          })
          .setView(edSend)
          .create();
      break;

    }
    case SAVE_DIALOG: {
      final EditText edSave = new EditText(this);
      // The save field starts with a default path; because the dialog is reused, later openings
      // show the last name typed.
      edSave.setText("/sdcard/siplog.txt");

      dialog = 
          new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.save))
          .setMessage(getResources().getString(R.string.please_enter_filename))
          .setPositiveButton(getResources().getString(R.string.save), 
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              String filename = edSave.getText().toString();
              JNI.saveSipLog(filename);
            }
          })
          .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {}
          })
          .setView(edSave)
          .create();
      break;
    }
    case POST_OK_DIALOG:
      dialog = 
          new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.result_two_hundred))
          .setMessage("Please also send description to support@vendor.example")
          .setPositiveButton(getResources().getString(R.string.ok), 
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
          })
          .create();
      break;

    case POST_ERROR_DIALOG:
      dialog = 
          new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.error))
          .setMessage("Post log failed")
          .setPositiveButton(getResources().getString(R.string.ok), 
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
          })
          .create();
      break;

      
      default:
        // Ids this activity does not know are passed to the superclass.
        return super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The menu is cleared before inflating so that a repeated call does not add the items twice.
    menu.clear();

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.sip_log_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final int res = item.getItemId();
 
    if (res == R.id.menu_sip_log_move_to) {
      final Intent intent = new Intent(this, SipLogMoverDialog.class);

      // Passes the total scroll height and current offset, under the character-named extras, for
      // the mover dialog to pick a new position.
      intent.putExtra(SipLogMoverDialog.INTENT_EXTRA_ALL_CHARACTERS, mLog.getVScrollSize());
      intent.putExtra(SipLogMoverDialog.INTENT_EXTRA_POS_CHARACTERS, mLog.getVScrollOffset());
      startActivityForResult(intent, 0);
    } else if (res == R.id.menu_sip_log_save) {
      showDialog(SAVE_DIALOG);
    } else {
      // Unhandled items return false so that other handlers can process them.
      return false;
    }

    return true;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // requestCode and resultCode are ignored; any returned intent with a position of 0 or more
    // scrolls the log, and a missing extra defaults to -1, which is skipped.
    if (data != null) {
      final int pos = data.getExtras().getInt(SipLogMoverDialog.INTENT_EXTRA_POS_CHARACTERS, -1);
      if (pos >= 0) {
        mLog.scrollTo(0, pos);
      }
    }
  }
}
