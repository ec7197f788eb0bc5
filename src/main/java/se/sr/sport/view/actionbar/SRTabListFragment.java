/*
 * List counterpart of SRTabFragment: it reports that it is a list fragment, so SRTabActivity casts
 * it to SRTabListFragment; its tab callbacks do nothing by default.
 */
package se.sr.sport.view.actionbar;

import se.sr.sport.view.SRListFragment;

public abstract class SRTabListFragment extends SRListFragment implements ISRTabFragment {

	protected boolean _isList = true;
    
	@Override
	public boolean isListFragment() {
		return _isList;
	}
	
	@Override
	public void onFragmentTabReselected() {}

	@Override
	public void onFragmentTabUnselected() {}
}
