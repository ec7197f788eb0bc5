/*
 * Inflates list rows styled with the app's Roboto fonts: a bold separator heading, and a
 * start-page item whose layout, text colour and icon depend on the arguments.
 */
package se.sr.sport.utilities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import se.sr.sport.R;
import se.sr.sport.factories.FontFactory;

public class ListItemUtilities {

	public static TextView getSeparatorHeading(LayoutInflater inflater, String heading) {
		TextView item = (TextView)inflater.inflate(R.layout.sport_list_separator, null, false);
		item.setText(heading);
		item.setTypeface(FontFactory.getRobotoBoldFont(inflater.getContext()));
		return item;
	}
	
	public static View getStartPageItem(LayoutInflater inflater, String headerText, Integer cachedSize, Integer headerIconResId) {
		return getStartPageItem(inflater, headerText, cachedSize, headerIconResId, R.color.white_generic);
	}
	
	public static View getStartPageItem(LayoutInflater inflater, String headerText, Integer cachedSize, Integer headerIconResId, Integer colorID) {
		View item = null;
		// A cachedSize of 0 selects the plain layout, and any other value selects the variant with
		// a line. Both layouts must contain the text and icon ids looked up below.
		if (cachedSize == 0) {
			item = inflater.inflate(R.layout.startpage_listview_item, null, false);
		} else {
			item = inflater.inflate(R.layout.startpage_listview_item_with_line, null, false);
		}
		TextView header = (TextView) item.findViewById(R.id.startpage_listview_item_text);
		header.setText(headerText);
		// A null colorID keeps the layout's own text colour; the four-argument overload passes
		// white_generic.
		if (colorID != null) {
			header.setTextColor(inflater.getContext().getResources().getColor(colorID));
		}
		header.setTypeface(FontFactory.getRobotoRegularFont(inflater.getContext()));
		ImageView arrow = (ImageView) item.findViewById(R.id.startpage_listview_item_icon);
		// A null icon id hides the icon with GONE, so it takes no space in the row.
		if (headerIconResId == null) {
			arrow.setVisibility(View.GONE);
		} else {
			arrow.setImageResource(headerIconResId);
		}
		return item;
	}
}
