/*
 * Shows one episode: inflates the episode layout, reads the serialized Episode from the launching
 * intent's extras under a fixed key, and puts its title in the support action bar. When the extra
 * is missing or null, it only logs an error and leaves the title unchanged.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;

import se.sr.sport.R;
import se.sr.sport.models.Episode;
import se.sr.sport.view.actionbar.SRFragmentActivity;

public class EpisodeActivity extends SRFragmentActivity {
	private static final String LOG_TAG = EpisodeActivity.class.toString();
	private Episode _currentEpisode;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extra = this.getIntent().getExtras();
      setContentView(R.layout.episode);
      if (extra.getSerializable("se.sr.sport.models.Episode") != null) {
            _currentEpisode = (Episode) extra
               .getSerializable("se.sr.sport.models.Episode");
            if (_currentEpisode != null) {
               this.setTitle(_currentEpisode.getTitle());
            } else {
               Log.e(LOG_TAG, "_currentEpisode was null! Why?");
            }
      } else {
         Log.e(LOG_TAG, "Unable to fetch episode from serializable. Fix this!");
      }
   }
   
   private void setTitle(String title) {
   	getSupportActionBar().setTitle(title);
   }
   
   /**
    * Replaces the stored episode after creation; it does not update the action bar title.
    */
   public void setCurrentEpisode(Episode episode) {
   	_currentEpisode = episode;
   }

}
