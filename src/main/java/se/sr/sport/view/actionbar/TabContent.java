/*
 * Holds one tab's tag, title, fragment class and disabled flag. It also keeps the fragment once
 * created, so later selections of the tab reuse the same instance.
 */
package se.sr.sport.view.actionbar;

public class TabContent<F extends ISRTabFragment> {

	private String _tag;
	private String _title;
	private Class<F> _class;
	/**
	 * Null until setInstance is called; isInstantiated tests for this.
	 */
	private ISRTabFragment _instance;
	private boolean _disabled;
	
	/**
	 * The three-argument form creates an enabled tab.
	 */
	public TabContent(String tag, String title, Class<F> fragmentClass) {
		this(tag, title, fragmentClass, false);
	}
	
	public TabContent(String tag, String title, Class<F> fragmentClass, boolean disabled) {
		this._tag = tag;
		this._title = title;
		this._class = fragmentClass;
		this._instance = null;
		this._disabled = disabled;
	}
	
	public boolean isInstantiated() {
		return _instance != null;
	}
	
	public Class<F> getFragmentClass() {
		return _class;
	}
	
	public void setInstance(ISRTabFragment fragment) {
		_instance = fragment;
	}
	
	public ISRTabFragment getInstance() {
		return _instance;
	}
	
	public String getTag() {
		return _tag;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public boolean isDisabled() {
		return _disabled;
	}
}
