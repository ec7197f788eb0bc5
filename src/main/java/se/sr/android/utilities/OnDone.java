/*
 * Abstract callback whose subclasses supply a single no-argument onDone action.
 */
package se.sr.android.utilities;

public abstract class OnDone {
  public abstract void onDone();
}
