/*
 * List screen base that shows a single back_to_call view only while non-terminal calls exist, and
 * changes its label to cancel transfer while a call is being transferred. The view is found once
 * in onStart. onResume syncs the view to the current call count before registering for repository
 * changes, and onPause unregisters, so updates arrive only while the screen is in the foreground.
 */
package cz.dorvezo.components;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.softphone.CallActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.Util;

/**
 * Same as @c BackToCallTabActivity, but for @c ListActivity instead of @c TabActivity.
 */
public class BackToCallListActivity extends ListActivity implements View.OnClickListener, Softphone.CallRepositoryListener {
	
	private View mBackToCallView;
		
	@Override
	protected void onStart() {
		super.onStart();
		// The layout must contain R.id.back_to_call; otherwise setting the listener fails on null.
		if (mBackToCallView == null) {
			mBackToCallView = findViewById(R.id.back_to_call);
			mBackToCallView.setOnClickListener(this);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		onCallRepositoryChanged(Softphone.Calls.getNonTerminalCallCount());
		Softphone.setCallRepositoryListener(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        Softphone.setCallRepositoryListener(null);
    }

    public void onClick(View view) {
	    if (view.getId() == R.id.back_to_call) {
	        // Any pending transfer is cancelled before the call screen opens.
	        Util.cancelAllTransfers();
	        startActivity(new Intent(this, CallActivity.class));
	    }
	}


	@Override
	public void onCallRepositoryChanged(int activeCallCount) {
		mBackToCallView.setVisibility(activeCallCount > 0 ? View.VISIBLE : View.GONE);
		
		boolean isTransfering = (Util.getFirstCallBeeingTransfered() != null) ? true : false;  
        
        Resources r = SoftphoneApplication.sInstance.getResources();
		
        // A view that is not a TextView keeps its text and only changes visibility.
        try {
              TextView tv = (TextView) mBackToCallView;
              if (isTransfering)
              {
                  tv.setText(r.getText(R.string.cancel_transfer));
              }
              else
              {
                  tv.setText(r.getText(R.string.back_to_call));
              }
        }
        catch(ClassCastException ex)
        {  }
	}
}
