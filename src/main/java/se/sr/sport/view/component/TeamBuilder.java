/*
 * Fills a team row with the team name and a favorite toggle whose checked state comes from the
 * team.
 */
package se.sr.sport.view.component;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import se.sr.sport.R;
import se.sr.sport.models.Team;

public class TeamBuilder extends Builder<Team> {

	private Context _context;

	public void buildView(View v, Team item, int position, Context context, CompoundButton.OnCheckedChangeListener listener) {
		this._context = context;
		
		((TextView) v.findViewById(R.id.team_name)).setText(item.getName());

		ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.favorite_toggle_button);
		// The listener is detached before the checked state is set from data, because setChecked
		// would otherwise report that change to the caller's listener.
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(item.isFavorite());
		toggleButton.setOnCheckedChangeListener(listener);
	}

	@Override
	public void buildView(View v, Team item, int position, Context context) {
		// The base form passes a null listener, so toggling such a row notifies no one.
		buildView(v, item, position, context, null);

	}
}
