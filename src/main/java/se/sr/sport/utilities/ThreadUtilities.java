/*
 * Treats the thread whose id equals MAIN_THREAD_ID as the main thread; assertMainThread throws
 * RuntimeException on any other thread.
 */
package se.sr.sport.utilities;

public class ThreadUtilities {

	public static final int MAIN_THREAD_ID = 1;
	
	public static void assertMainThread() {
		
		if (!isMainThread()) {
			throw new RuntimeException("Access outside main thread.");
		}
		
	}
	
	public static boolean isMainThread() {
		return Thread.currentThread().getId() == MAIN_THREAD_ID;
	}

}
