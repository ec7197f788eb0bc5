/*
 * Callback that the alarm tasks call once done, passing whether they produced a result.
 */
package se.sr.sport.async;

public interface WakeLockReciever {
	public void releaseWakeLock(boolean requestUpdate);
}
