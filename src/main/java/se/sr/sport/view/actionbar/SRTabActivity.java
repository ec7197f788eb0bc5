/*
 * Base activity for action-bar tabs, where each tab lazily creates one fragment of a registered
 * class and keeps it. Subclasses register tabs in onActionBarTabCreated through addActivityTab,
 * and name the container view in getFragmentContainer. _tabs maps each tab's position to its
 * TabContent, which caches the fragment. When a tab is selected, one transaction hides the current
 * fragment and either shows the chosen one, if already added, or adds it. Showing an already added
 * fragment calls its onFragmentTabReselected after commit, and unselecting a tab forwards
 * onFragmentTabUnselected to the current fragment.
 */
package se.sr.sport.view.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.HashMap;

import se.sr.sport.R;

@SuppressWarnings("rawtypes")
public abstract class SRTabActivity<F extends SRTabFragment> extends SRFragmentActivity implements ActionBar.TabListener {
		
	private static final String TAG = "se.sr.sport.view.actionbar.SRTabActivity";
	protected ActionBar _actionBar;
	protected FragmentTransaction _fragmentTransaction;
	protected HashMap<Integer, TabContent> _tabs;
	private int _currentIndex;
	protected ISRTabFragment _currentFragment;
	protected int _startAtIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_tabs = new HashMap<Integer, TabContent>();
		_actionBar = getSupportActionBar();
		_actionBar.setLogo(R.drawable.logo);
		_actionBar.setDisplayShowTitleEnabled(false);
		_startAtIndex = 0;
		// Subclasses add their tabs here, and may change _startAtIndex, which was reset to 0 just
		// before.
		onActionBarTabCreated();
		_currentIndex = _startAtIndex;
		
		// Tab navigation mode and the initial selection are set up only when at least one tab was
		// registered.
		if (!_tabs.isEmpty()) {
			_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			_actionBar.selectTab(_actionBar.getTabAt(_startAtIndex));
		}
	}
		
	public void addActivityTab(String tag, String title, Class<F> f, boolean disabled) {
		ActionBar.Tab tab = getTab(tag, title);
		_actionBar.addTab(tab);
		TabContent content = new TabContent<F>(tag, title, f, false);
		// The key is the position the tab gets when it is added, which onTabSelected looks up
		// later.
		_tabs.put(tab.getPosition(), content);
	}
	
	protected ActionBar.Tab getTab(String tag, String title) {
		ActionBar.Tab tab = _actionBar.newTab();
		tab.setTabListener(this);
		tab.setTag(tag);
		tab.setText(title);
		return tab;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(TAG, "onTabSelected: " + tab.getPosition());
		TabContent content = getPreparedTabContent(tab.getPosition());
		// Choosing a disabled tab moves the selection back to the tab at _currentIndex.
		if (content.isDisabled()) {
			_actionBar.selectTab(_actionBar.getTabAt(_currentIndex));
			_actionBar.getTabAt(_currentIndex).select();
		}
		else {
			ISRTabFragment useFragment = content.getInstance();
			SRTabListFragment useTabListFragment = null;
			SRTabFragment usePlainTabFragment = null;
			// The flag decides which concrete type the fragment is cast to, because the
			// transaction methods need a Fragment and the interface is not one.
			if (useFragment.isListFragment()) {
				useTabListFragment = (SRTabListFragment)useFragment;
			}
			else {
				usePlainTabFragment = (SRTabFragment)useFragment;
			}
			String tag = content.getTag();
			boolean reselected = false;
			
			_fragmentTransaction = getSupportFragmentManager().beginTransaction();
			
			// The previous fragment is hidden rather than removed, so its views and state are
			// still there when its tab is chosen again.
			if (_currentFragment != null) {
				if (_currentFragment.isListFragment()) {
					_fragmentTransaction.hide((SRTabListFragment)_currentFragment);
				}
				else {
					_fragmentTransaction.hide((SRTabFragment)_currentFragment);
				}
			}
			
			// An added fragment was put in place by an earlier selection, so it is only shown
			// again and counts as reselected.
			if (useFragment.isAdded()) {
				reselected = true;
				if (useFragment.isListFragment()) {
					_fragmentTransaction.show(useTabListFragment);
				}
				else {
					_fragmentTransaction.show(usePlainTabFragment);
				}
			}
			else {
				if (useFragment.isListFragment()) {
					// On the first visit, the fragment is added to the subclass's container under
					// the tab's tag.
					_fragmentTransaction.add(getFragmentContainer(), useTabListFragment, tag);
				}
				else {
					_fragmentTransaction.add(getFragmentContainer(), usePlainTabFragment, tag);
				}
			}
			
			_currentFragment = useFragment;
			// commit only schedules the transaction, so onFragmentTabReselected may run before the
			// show has taken effect.
			_fragmentTransaction.commit();
			if (reselected) {
				_currentFragment.onFragmentTabReselected();
			}
		}
	}
	
	/**
	 * Creates the fragment the first time a tab is used and stores it in the TabContent. Disabled
	 * tabs and tabs that already have a fragment are returned unchanged.
	 */
	private TabContent getPreparedTabContent(int position) {
		TabContent content = _tabs.get(position);
		if (content.isDisabled()) {
			return content;
		}
		if (content.isInstantiated()) {
			return content;
		}
		
		ISRTabFragment fragment = null;
		// Classes extending SRTabFragment or SRTabListFragment, directly or not, match; any other
		// class leaves the instance null.
		if (SRTabFragment.class.isAssignableFrom(content.getFragmentClass())) {
			// instantiate builds the fragment by class name through its no-argument constructor.
			fragment = (SRTabFragment) SherlockFragment.instantiate(this, content.getFragmentClass().getName());
		}
		else if (SRTabListFragment.class.isAssignableFrom(content.getFragmentClass())) {
			fragment = (SRTabListFragment) SherlockListFragment.instantiate(this, content.getFragmentClass().getName());

		}
		content.setInstance(fragment);

		return content;
	}
		
	protected abstract void onActionBarTabCreated();
	protected abstract int getFragmentContainer();
		
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (_currentFragment != null) {
			_currentFragment.onFragmentTabUnselected();
		}
	}

	/**
	 * Tapping the tab that is already active does nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
