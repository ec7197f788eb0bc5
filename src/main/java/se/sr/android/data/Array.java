/*
 * An ArrayList with stack-style helpers: pop and getLast act on the final element, push returns
 * the item it added, and join concatenates toString values.
 */
package se.sr.android.data;

import java.util.ArrayList;
import java.util.List;

public class Array<E> extends ArrayList<E> implements List<E> {
	public Array(E... initialValues) {
		super();
		for (E value : initialValues) {
			this.add(value);
		}
	}

	public E pop() {
		int last = this.size() - 1;
		return this.remove(last);
	}

	public E push(E item) {
		if (!this.add(item)) {
			return null;
		}
		return item;
	}

	public E getLast() {
		int last = this.size() - 1;
		return this.get(last);
	}

	/**
	 * Example: [a, b, c] with "-" gives "a-b-c". An empty list throws, because getLast asks for
	 * index -1.
	 */
	public String join(String separator) {
		String returner = "";
		for (int i = 0; i < this.size() - 1; i++) {
			returner += this.get(i).toString() + separator;
		}
		returner += this.getLast().toString();
		return returner;
	}

	public String join() {
		return join(", ");
	}
}
