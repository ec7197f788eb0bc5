/*
 * Reports whether a fragment is currently added to an activity, for both fragment base classes
 * used here.
 */
package se.sr.sport.utilities;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

public class FragmentUtilities {
	
	public static boolean isAlive(SherlockFragment fragment) {
		return fragment.isAdded();
	}
	
	public static boolean isAlive(SherlockListFragment fragment) {
		return fragment.isAdded();
	}
}
