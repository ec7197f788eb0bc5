package se.sr.sport.view;

import android.os.Bundle;

import se.sr.sport.R;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * Full screen player. The player layout holds the PlayerFragment, which reads this activity's
 * extras: an Episode, a Program, a LiveItem, "mustUseOnDemand", or none to show what plays now.
 */
public class PlayerActivity extends SRFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
	}
}
