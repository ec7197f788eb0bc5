/*
 * Immutable channel id and name pair, used as the channel of broadcasts and live items.
 */
package se.sr.android.models;

import java.io.Serializable;

public class Info implements Serializable {

	public final int id;
	public final String name;

	public Info(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
