/*
 * Shows one broadcast: inflates the broadcast layout, reads the serialized Broadcast from the
 * launching intent's extras under a fixed key, and puts its name in the support action bar title.
 * When the extra is missing or null, it only logs an error and leaves the title unchanged.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;

import se.sr.sport.R;
import se.sr.sport.models.Broadcast;
import se.sr.sport.view.actionbar.SRFragmentActivity;

public class BroadcastActivity extends SRFragmentActivity {
	private static final String TAG = BroadcastActivity.class.toString();
	private Broadcast _currentBroadcast;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extra = this.getIntent().getExtras();
      setContentView(R.layout.broadcast);
      if (extra.getSerializable("se.sr.sport.models.Broadcast") != null) {
            _currentBroadcast = (Broadcast) extra
               .getSerializable("se.sr.sport.models.Broadcast");
            if (_currentBroadcast != null) {
               this.setTitle(_currentBroadcast.getName());
            } else {
               Log.e(TAG, "_currentBroadcast was null! Why?");
            }
      } else {
         Log.e(TAG, "Unable to fetch episode from serializable. Fix this!");
      }
   }
   
   private void setTitle(String title) {
   	getSupportActionBar().setTitle(title);
   }
   
   /**
    * Called by BroadcastFragment.showBroadcast so the activity holds the same broadcast the
    * fragment renders.
    */
   public void setCurrentBroadcast(Broadcast broadcast) {
   	_currentBroadcast = broadcast;
   }

}
