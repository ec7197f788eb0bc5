package se.sr.sport.view.actionbar;

/*
 An extension to mimic the lifecycle of ListFragment (the ordinary, not 
 the ListAdapter version...) and SherlockListFragment.
 */
public interface ISRTabFragment {
		/**
		 * SRTabActivity casts on this flag before every fragment transaction.
		 */
		public boolean isListFragment();
		public void onFragmentTabReselected();
		public void onFragmentTabUnselected();
		public boolean isAdded();
	}
