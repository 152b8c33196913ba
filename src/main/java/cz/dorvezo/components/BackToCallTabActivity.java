/*
 * Tab screen base that keeps any number of registered views visible only while non-terminal calls
 * exist, and relabels them as cancel transfer while a call is being transferred. Views go into a
 * list created in onCreate, so addBackToCallView must be called after that, and onStart adds the
 * layout's back_to_call view if it is present. As in the list variant, onResume pushes the current
 * call count and then registers as listener, and onPause unregisters.
 */
package cz.dorvezo.components;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.softphone.CallActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * TabActivity that shows "back to call" views while there are non-terminal calls.
 * <br>
 * How to use:<ol>
 * <li>Add a "back to call" View with <code>android:id="@+id/back_to_call"</code>; it is registered automatically in <code>onStart()</code>.
 * <li>Further views can be registered through {@link #addBackToCallView(View)}.
 * <li>Extend your activity from this TabActivity.
 * </ol>
 */

public class BackToCallTabActivity extends TabActivity implements View.OnClickListener, Softphone.CallRepositoryListener {
	
    private List<View> mBackToCallViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        if( mBackToCallViews == null ) {
            mBackToCallViews = new ArrayList<View>();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        addBackToCallView(findViewById(R.id.back_to_call)); // allow derived class not to register a back-to-call view
    }

    /**
     * A null view is ignored. Every added view gets this activity as click listener, but onClick
     * acts only on views whose id is back_to_call.
     */
    public void addBackToCallView(View button) {
        if (button != null) {
            mBackToCallViews.add(button);
            button.setOnClickListener(this);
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
            Util.cancelAllTransfers();
            startActivity(new Intent(this, CallActivity.class));
        }
    }

    public void onCallRepositoryChanged(int activeCallCount) {
        // For example, a count of 0 hides every registered view with GONE, so none of them takes
        // layout space.
        int visibility = activeCallCount > 0 ? View.VISIBLE : View.GONE;

        boolean isTransfering = (Util.getFirstCallBeeingTransfered() != null) ? true : false;

        for(View v: mBackToCallViews )
        {           
            // A view that is not a TextView skips relabeling but still gets its visibility set
            // below.
            try
            {
                Resources r = SoftphoneApplication.sInstance.getResources();
                TextView tv = (TextView) v;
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
            v.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops the references to the registered views when the activity is destroyed.
        mBackToCallViews = null;
        super.onDestroy();
    }
}
