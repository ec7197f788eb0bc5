/*
 * Fills one broadcast row: a sport and league preamble, the start time, team names or the
 * broadcast name, an action icon and a status icon chosen by comparing the current time with the
 * start and stop times, and a league image. The overloads chain: the seven-argument form stores
 * the first-in-list flag and calls the six-argument form, which calls the five-argument form and
 * then stores the adapter. The five-argument form calls the base form and then adjusts separators
 * and padding for rows inside a list. The click listeners read _item and _context, which every
 * build overwrites, so they act on the broadcast most recently built by this instance.
 */
package se.sr.sport.view.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import se.sr.android.models.LiveItem;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.utilities.DateUtil;
import se.sr.sport.utilities.SRSportUtil;
import se.sr.sport.utilities.Strings;
import se.sr.sport.view.BroadcastActivity;
import se.sr.sport.view.PlayerActivity;

public class BroadcastListitemBuilder extends Builder<Broadcast> {

	public static final String TAG = BroadcastListitemBuilder.class.getName();

	private Context _context;
	private Broadcast _item;
	private BaseAdapter _adapter; // Needed to redraw row when reminders are set
	/**
	 * Only the seven-argument overload sets this flag; it keeps its value for later builds through
	 * the other overloads.
	 */
	private boolean _firstInList;

	private View.OnClickListener _onThumbClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "OnThumbClicked -> " + _item.getName());
			// A live broadcast starts the player with its LiveItem; otherwise an upcoming
			// broadcast with a real ID toggles its reminder.
			if (isLive(_item.getStartTime(), _item.getStopTime())) {

				// Play direct
				LiveItem item = _item.getLiveItem();
				Intent intent = new Intent(_context, PlayerActivity.class);

				Bundle extras = new Bundle();
				extras.putSerializable("se.sr.android.models.LiveItem", item);
				intent.putExtras(extras);
				_context.startActivity(intent);

			} else if (_item.getID() != -1 && !hasPassed(_item.getStopTime())) {

				// For a broadcast with a specified alarm, the new value is the opposite of
				// hasAlarm; otherwise it is the opposite of hasFavorite.
				if (_item.isSpecifiedAlarm()) {
					SRApplication.getInstance().alarmModule().toggleManualAlarm(_item, !_item.hasAlarm());
				} else {
					SRApplication.getInstance().alarmModule().toggleManualAlarm(_item, !_item.hasFavorite());
				}

				// The listener is attached to the thumb view, so the icon is looked up inside the
				// clicked thumb.
				ImageView icon = (ImageView) v.findViewById(R.id.icon);
				setReminderState(_item, icon);

				// The adapter is null when the row was built without one; then only the icon above
				// is refreshed.
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}

			} else {
				Log.d(TAG, "Don't do anything if the item has id -1 (" + _item.getID() + ") or if it has passed");
			}
		}
	};

	private View.OnClickListener _onInfoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "OnItemClicked -> " + _item.getName());
			Bundle extras = new Bundle();
			extras.putSerializable(Broadcast.SERIALIZED_NAME, _item);

			Intent intent = new Intent(_context, BroadcastActivity.class);

			intent.putExtras(extras);
			_context.startActivity(intent);
		}
	};

	/* (non-Javadoc)
	 * @see se.sr.sport.view.component.Builder#buildView(android.view.View, java.lang.Object, int, android.content.Context)
	 */
	@Override
	public void buildView(View v, Broadcast item, int position, Context context) {
		_context = context;

		// When this row is first after a separator, both separator views are hidden; the in-list
		// overload can show the inner separator again only for rows that are not first.
		if(this._firstInList) {
			v.findViewById(R.id.broadcast_separator).setVisibility(View.GONE);
			v.findViewById(R.id.broadcast_separator_inlist).setVisibility(View.GONE);
		}
		
		_item = item;
		View thumb = v.findViewById(R.id.broadcast_thumb);
		View holder = v.findViewById(R.id.broadcast_item);

		thumb.setOnClickListener(_onThumbClick);
		holder.setOnClickListener(_onInfoClick);

		// The preamble joins the non-null parts with a comma: sport "A" and league "B" give "A,
		// B", league alone gives "B", and neither gives an empty string.
		String preamble = "";
		if (item.getSportName() != null) {
			preamble += item.getSportName();
		}

		if (item.getLeague() != null) {
			preamble += preamble.length() > 0 ? ", " : "";
			preamble += item.getLeague();
		}

		((TextView) v.findViewById(R.id.preamble)).setText(preamble);
		((TextView) v.findViewById(R.id.time)).setText(DateUtil.toPrettyString(item.getStartTime()));

		Team homeTeam = item.getHomeTeam();
		Team awayTeam = item.getAwayTeam();

		TextView homeView = (TextView) v.findViewById(R.id.home);
		TextView awayView = (TextView) v.findViewById(R.id.away);
		// Single-line mode is reset on every build because the no-teams branch can switch it to
		// two lines.
		homeView.setSingleLine(true);

		// Set team names, or the broadcast name when there are no teams
		if (homeTeam != null) {
			homeView.setText(item.getHomeTeam().getName());
			awayView.setText(item.getAwayTeam().getName());
			awayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			if (homeTeam.isFavorite()) {
				homeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_icons_favorite, 0);
			} else {
				homeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			if (awayTeam.isFavorite()) {
				awayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_icons_favorite, 0);
			} else {
				awayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			awayView.setVisibility(View.VISIBLE);
			homeView.setVisibility(View.VISIBLE);
		} else {
			homeView.setText(item.getName());
			// A broadcast with ID -1 and a description shows that description in smaller text on
			// the second line; otherwise the name may wrap to two lines, and the second line is
			// made invisible but keeps its layout space.
			if (item.getID() == -1 && !Strings.isNullOrEmpty(item.getDescription())) {
				awayView.setText(item.getDescription());
				awayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				awayView.setVisibility(View.VISIBLE);

			} else {
				homeView.setSingleLine(false);
				homeView.setMaxLines(2);

				awayView.setVisibility(View.INVISIBLE);
			}

			homeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			awayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		ImageView status = (ImageView) v.findViewById(R.id.status_icon);
		// Both icons start hidden so that a reused row view keeps no icon from an earlier
		// broadcast.
		icon.setVisibility(View.INVISIBLE);
		status.setVisibility(View.INVISIBLE);

		if (isLive(item.getStartTime(), item.getStopTime())) {
			icon.setImageResource(R.drawable.icon_button_direct);
			icon.setVisibility(View.VISIBLE);

			status.setImageResource(R.drawable.broadcast_icons_live);
			status.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);

			// Upcoming broadcasts show the reminder state, finished ones the end status
			if (!hasPassed(item.getStopTime())) {
				setReminderState(item, icon);
				status.setVisibility(View.INVISIBLE);
			} else {
				icon.setVisibility(View.INVISIBLE);
				status.setImageResource(R.drawable.broadcast_icons_end);
				status.setVisibility(View.VISIBLE);
			}
		}

		// An ID of -1 gets a fixed image; any other ID gets the image for its league ID.
		if (item.getID() == -1) {
			((ImageView) v.findViewById(R.id.image)).setImageResource(R.drawable.radiosporten);
		} else {
			((ImageView) v.findViewById(R.id.image)).setImageResource(SRSportUtil.getResourceForLeague(item
					.getLeagueId()));
		}

	}

	/**
	 * Inside a list the outer separator is always hidden, and padding of 12 pixels is applied to
	 * the image and the icon.
	 */
	public void buildView(View v, Broadcast item, int position, boolean inList, Context context) {
		buildView(v, item, position, context);

		if (inList) {
			v.findViewById(R.id.broadcast_separator).setVisibility(View.GONE);

			if (!this._firstInList) {
				v.findViewById(R.id.broadcast_separator_inlist).setVisibility(View.VISIBLE);
			}
			
			ImageView image = (ImageView) v.findViewById(R.id.image);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);

			image.setPadding(12, 12, 12, 12);
			icon.setPadding(12, 12, 12, 12);
		}
	}

	/**
	 * Leaves the icon untouched for IDs of -1 or less. Otherwise an existing alarm shows the
	 * reminder-on image; a specified alarm or disabled automatic reminders show reminder-off; and
	 * in the remaining case, the favorite flag decides.
	 */
	private void setReminderState(Broadcast item, ImageView icon) {

		if (item.getID() > -1) {
			icon.setVisibility(View.VISIBLE);

			if (item.hasAlarm()) {
				icon.setImageResource(R.drawable.icon_button_reminder);
			} else if (item.isSpecifiedAlarm() || !SRSportSettings.Reminders.automaticReminder()) {
				icon.setImageResource(R.drawable.icon_button_reminder_off);
			} else {
				if (item.hasFavorite()) {
					icon.setImageResource(R.drawable.icon_button_reminder);
				} else {
					icon.setImageResource(R.drawable.icon_button_reminder_off);
				}
			}
		}
	}

	/**
	 * Both comparisons are strict: at exactly the start time a broadcast is not live.
	 */
	private boolean isLive(Calendar startTime, Calendar stopTime) {
		Calendar cal = Calendar.getInstance();
		return cal.after(startTime) && cal.before(stopTime);
	}

	/**
	 * At exactly the stop time neither this nor isLive is true, so the row is drawn as upcoming.
	 */
	private boolean hasPassed(Calendar stopTime) {
		Calendar cal = Calendar.getInstance();
		return cal.after(stopTime);
	}

	/**
	 * Keeps the adapter so the row can be redrawn when the icon is clicked to
	 * change state.
	 * 
	 * @param v
	 * @param item
	 * @param position
	 * @param insideList
	 * @param context
	 * @param adapter
	 */
	public void buildView(View v, Broadcast item, int position, boolean insideList, Context context, BaseAdapter adapter) {
		buildView(v, item, position, insideList, context);
		// The adapter is stored after the build; clicks happen later, so they see it.
		_adapter = adapter;
	}
	
	public void buildView(View v, Broadcast item, int position, boolean insideList, Context context, BaseAdapter adapter, boolean firstInList) {
		// The flag must be set before delegating, because the base build reads it.
		this._firstInList = firstInList;
		buildView(v, item, position, insideList, context, adapter);
	}

}
