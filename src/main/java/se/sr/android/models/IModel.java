/*
 * Marks model classes as serializable without adding any methods.
 */
package se.sr.android.models;

import java.io.Serializable;

public interface IModel extends Serializable {
	
}
