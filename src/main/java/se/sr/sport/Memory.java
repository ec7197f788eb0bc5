/*
 * Provides static helpers that allocate byte arrays and byte buffers and decode bitmaps under one
 * shared lock. On OutOfMemoryError each helper logs memory statistics, asks SRApplication to free
 * memory, logs again and retries once; a second failure propagates. checkBitmapFitsInMemory
 * estimates whether a bitmap of given size leaves headroom in the heap limit.
 */
package se.sr.sport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Memory {

	private static final String LOG_TAG = Memory.class.toString();
	private static final Lock m_lock = new ReentrantLock();

    public static boolean checkBitmapFitsInMemory(long bmpwidth,long bmpheight, int bmpdensity)
    {
        // Example: 1000 × 800 × 4 gives 3,200,000; with maxMemory 64 MiB (67,108,864) the pad is
        // max(4,194,304, 6,710,886) = 6,710,886, and the sum must stay strictly below 67,108,864.
        long reqsize = bmpwidth*bmpheight* bmpdensity;
        long allocSize = Debug.getNativeHeapAllocatedSize();
        long heapPad = (long) Math.max(0x400000, Runtime.getRuntime().maxMemory()*0.10); // additional padding
        return (reqsize + allocSize) + heapPad < Runtime.getRuntime().maxMemory();
    }
	
	public static byte[] ByteArray(int size) 
	{
		// The one lock serialises all three helpers across threads, so only one cleanup-and-retry
		// runs at a time.
		m_lock.lock();
		try {
			return new byte[size];
		} catch (OutOfMemoryError e) {
			printMemDebug("BEFORE:");
			cleanUpMemory();
			printMemDebug("AFTER:");
			// An OutOfMemoryError from this retry leaves the method; the finally block still
			// releases the lock.
			return new byte[size];
		} finally {
			m_lock.unlock();
		}
	}

	public static ByteBuffer ByteBuffer(int size) 
	{
		m_lock.lock();
		try {
			return ByteBuffer.allocate(size);
		} catch (OutOfMemoryError e) {
			printMemDebug("BEFORE:");
			cleanUpMemory();
			printMemDebug("AFTER:");
			return ByteBuffer.allocate(size);
		} finally {
			m_lock.unlock();
		}
	}

	public static Bitmap Bitmap(byte[] data, int size) 
	{
		m_lock.lock();
		try {
			// Decodes the first size bytes of data from offset 0; BitmapFactory returns null for
			// data it cannot decode.
			return BitmapFactory.decodeByteArray(data, 0, size);
		} catch (OutOfMemoryError e) {
			printMemDebug("BEFORE:");
			cleanUpMemory();
			printMemDebug("AFTER:");
			return BitmapFactory.decodeByteArray(data, 0, size);
		} finally {
			m_lock.unlock();
		}
	}

	/** Force cleaning up memory */
	public static void cleanUpMemory() 
	{
		SRApplication.getInstance().onLowMemory();
	}
	
	private static void printMemDebug(String nfo) 
	{
		// The logged MemoryInfo fields are in kilobytes, each line prefixed by the BEFORE or AFTER
		// label.
		final Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		Log.d(LOG_TAG, String.format( "%s dalvikPrivateDirty: %d, dalvikPss: %d," +
									  " dalvikSharedDirty: %d, nativePrivateDirty: %d," +
									  " otherPss: %d, otherPrivateDirty: %d, nativePss: %d", 
									  nfo, 
									  mi.dalvikPrivateDirty, 
									  mi.dalvikPss, 
									  mi.dalvikSharedDirty,
									  mi.nativePrivateDirty, 
									  mi.otherPss, 
									  mi.otherPrivateDirty,
									  mi.nativePss));
	}
}
