/*
 * Holds a row type and an index, which cannot change after construction.
 */
package se.sr.sport.view.component;

public class TeamListItem {
	
	private int _type;
	private int _index;
	
	public TeamListItem(int type, int index) {
		this._type = type;
		this._index = index;
	}

	public int getType() {
		return _type;
	}
	
	public int getIndex() {
		return _index;
	}
	
}
