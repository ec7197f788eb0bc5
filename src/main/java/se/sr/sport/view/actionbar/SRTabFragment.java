/*
 * Base for non-list tab fragments: it reports that it is not a list fragment, and ignores tab
 * reselect and unselect unless a subclass overrides them.
 */
package se.sr.sport.view.actionbar;

import android.os.Bundle;

import se.sr.sport.view.SRFragment;

public abstract class SRTabFragment extends SRFragment implements ISRTabFragment {

	protected boolean _isList = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public boolean isListFragment() {
		return _isList;
	}

	@Override
	public void onFragmentTabReselected() {}

	@Override
	public void onFragmentTabUnselected() {}
}
