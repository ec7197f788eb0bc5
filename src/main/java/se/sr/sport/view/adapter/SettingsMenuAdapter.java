/*
 * Holds a flat list of settings rows, each either a checkable item or a section header, added in
 * display order through addItem and addSeparatorItem. Header positions go into separatorsSet,
 * which getItemViewType consults. Because getViewTypeCount returns two, the list recycles a view
 * only into a row of the same type. getView inflates the matching layout with a ViewHolder on
 * first use, and on every call sets the text and, for items, a radio-on or radio-off drawable.
 */
package se.sr.sport.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import se.sr.sport.R;
import se.sr.sport.factories.FontFactory;

/**
 * ListAdapter for the settings.
 */
public class SettingsMenuAdapter extends BaseAdapter {

	/**
	 * Headers and items share this raw list of SettingItemObject and are told apart only by
	 * separatorsSet.
	 */
	private ArrayList listItems = new ArrayList();
	private LayoutInflater _inflater;
	private Typeface _robotoRegularFont;
	private Context _context;

	/**
	 * Indexes within listItems that are headers.
	 */
	private TreeSet separatorsSet = new TreeSet();

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	public SettingsMenuAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_robotoRegularFont = FontFactory.getRobotoRegularFont(_context);
	}

	public void addItem(final String item, final boolean checked) {
		SettingItemObject settingItemObject = new SettingItemObject();
		settingItemObject.titleText = item;
		settingItemObject.checked = checked;
		listItems.add(settingItemObject);
		notifyDataSetChanged();
	}

	public void addSeparatorItem(final String item) {

		SettingItemObject settingItemObject = new SettingItemObject();
		settingItemObject.titleText = item;
		listItems.add(settingItemObject);
		// save separator position
		separatorsSet.add(listItems.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns only the title, for headers and items alike.
	 */
	@Override
	public String getItem(int position) {
		return ((SettingItemObject) listItems.get(position)).titleText;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		View view = convertView;
		SettingItemObject s = (SettingItemObject) listItems.get(position);
		if (view == null) {

			holder = new ViewHolder();

			switch (type) {
			case TYPE_ITEM:

				// Inflated without a parent, so the layout root's own layout parameters are not
				// applied.
				view = _inflater.inflate(R.layout.settings_dialog_item, null);
				holder.textView = (TextView) view.findViewById(R.id.settings_dialog_item_text);
				holder.radioButtonView = (ImageView) view.findViewById(R.id.settings_dialog_item_checkbox);
				break;
			case TYPE_SEPARATOR:
				view = _inflater.inflate(R.layout.settings_dialog_header, null);
				holder.textView = (TextView) view.findViewById(R.id.settings_dialog_header);
				break;
			}
			view.setTag(holder);
			// The typeface is set only at inflation, since a recycled view keeps it.
			holder.textView.setTypeface(_robotoRegularFont);
		} else {

			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(s.titleText);

		// Header holders have no radio view, so the drawable is set only for items.
		if (type == TYPE_ITEM) {
			if (s.checked) {
				holder.radioButtonView.setImageResource(R.drawable.button_radio_on);
			} else {
				holder.radioButtonView.setImageResource(R.drawable.button_radio_off);
			}
		}

		return view;
	}

	class SettingItemObject {
		public String titleText;
		public boolean checked;
	}

	class ViewHolder {
		public TextView textView;
		public ImageView radioButtonView;
	}
}
