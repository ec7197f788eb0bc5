package se.sr.sport.view.component;

/**
 * A list entry holding a type, an index and whether it is the first item
 * after a separator.
 */
public class BroadcastListItem {

	private int _type;
	private int _index;
	private boolean _firstInList;

	/**
	 * The flag is passed in as firstAfterSeparator and read back through isFirstInList.
	 */
	public BroadcastListItem(int type, int index, boolean firstAfterSeparator) {
		_type = type;
		_index = index;
		_firstInList = firstAfterSeparator;
	}

	public int getType() {
		return _type;
	}

	public int getIndex() {
		return _index;
	}

	public boolean isFirstInList() {
		return _firstInList;
	}
}
