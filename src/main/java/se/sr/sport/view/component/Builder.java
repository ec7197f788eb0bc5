package se.sr.sport.view.component;

import android.content.Context;
import android.view.View;

/**
 * A class which extends this class can be used for populating a view for
 * a data item.
 * 
 */
public abstract class Builder<T> {

	/**
	 * This method is called to populate the view for a data item.
	 * 
	 * @param v
	 *            The view which should be used to create the views.
	 * @param item
	 *            The item which should be used to populate the views.
	 * @param position
	 *            The position of the item in the list, if used in a list.
	 * @param context
	 *            The surrounding context.
	 */
	public abstract void buildView(View v, T item, int position, Context context);

}
