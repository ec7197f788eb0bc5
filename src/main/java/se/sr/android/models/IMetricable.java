/*
 * Supplies the key that analytics events carry for an item.
 */
package se.sr.android.models;

public interface IMetricable {
	String getStatisticsKey();
}
