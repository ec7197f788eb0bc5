/*
 * Shows a screen whose whole content comes from the latest layout resource, with no logic of its
 * own.
 */
package se.sr.sport.view;

import android.os.Bundle;

import se.sr.sport.R;
import se.sr.sport.view.actionbar.SRFragmentActivity;

public class EpisodeListActivity extends SRFragmentActivity {
	private String episodeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.latest);
	}
}
