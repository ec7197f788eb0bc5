/*
 * Process-wide singleton that keeps the app Context and the cache directory paths. init must come
 * first: it stores the context and the storage choice, then enables the disk cache. Enabling picks
 * the external app cache path when that is requested and storage is mounted, and the internal
 * cache dir otherwise. It then makes a "tmp" subfolder holding an empty ".nomedia" file.
 * getTempDir computes its path once and keeps it, and free-space checks measure the application
 * dir in kilobytes.
 */
package se.sr.sport.net.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ContextSingleton
{
    private boolean m_hasDiskCache = false;

    private static ContextSingleton m_instance;

    private String m_applicationDir = null;

    private Context m_ctx;

    private final static String LOG_TAG = ContextSingleton.class.toString();

    private final static String TMP_FOLDER = "tmp";

    private String m_tempDir = null;

    /**
     * Measured in kilobytes to match getAvailableDiskSpace: 102400 KB is 100 MB.
     */
    private final static long DISK_SPACE_REQUIRED = 102400L; // 100MB

    private DiskCacheTypes m_storageType;

    public boolean init(Context ctx, DiskCacheTypes storageType)
    {
        m_ctx = ctx;
        m_storageType = storageType;
        return setDiskCacheEnabled(true);
    }

    public boolean setDiskCacheEnabled(boolean enabled)
    {
        boolean result = false;

        // Thrown for both enable and disable when init has not run.
        if (m_ctx == null)
        {
            throw new IllegalStateException("No context provided.");
        }

        if (!enabled)
        {
            m_hasDiskCache = false;
        }
        else
        {
            // External storage is used only when it was requested and is mounted; otherwise this
            // falls through to the internal cache dir.
            if (m_storageType == DiskCacheTypes.ExternalStorage && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                m_applicationDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + m_ctx.getPackageName() + "/cache";
            }
            else
            {
                // phone storage
                File internalCacheDir = m_ctx.getCacheDir();
                // Without an internal cache dir the cache is disabled and false is returned,
                // leaving m_applicationDir unchanged.
                if (internalCacheDir == null)
                {
                    m_hasDiskCache = false;
                    return result;
                }
                m_applicationDir = internalCacheDir.getAbsolutePath();
            }

            // getTempDir creates the folder itself or throws, and it reuses the first path it
            // computed even if m_applicationDir changes later.
            File cacheDir = new File(getTempDir());

            // Create the missing dirs; getTempDir may have made them already.
            if (cacheDir.exists() || cacheDir.mkdirs())
            {
                // Adding nomedia file to not get covers in player.
                File nomedia = new File(getTempDir(), ".nomedia");
                // createNewFile returns false when the file already exists, so repeat enabling is
                // not an error; an IOException is rethrown unchecked.
                try
                {
                    nomedia.createNewFile();
                }
                catch (IOException ex)
                {
                    Log.e(LOG_TAG, "Unable to write to cache dir: " + getTempDir());
                    throw new RuntimeException(ex);
                }
            }

            result = cacheDir.exists();
            m_hasDiskCache = result;
        }

        return result;
    }

    private ContextSingleton()
    {

    }

    public static synchronized ContextSingleton getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ContextSingleton();
        }
        return m_instance;
    }

    public String getTempDir()
    {
        if (m_applicationDir == null)
        {
            throw new RuntimeException("Context not initialized: applicationDir is null!");
        }

        if (m_tempDir == null)
        {
            m_tempDir = m_applicationDir + "/" + TMP_FOLDER;
            File cacheDir = new File(m_tempDir);
            // Create the missing dirs.
            if (!cacheDir.exists() && !cacheDir.mkdirs())
            {
                throw new RuntimeException("Unable to create dir: " + m_tempDir);
            }
        }
        return m_tempDir;
    }

    public String getApplicationDir()
    {
        return m_applicationDir;
    }

    public boolean hasDiskCache()
    {
        return m_hasDiskCache;
    }

    /**
     * Returns free space in KB, or 0 before an application dir is set. Example: 50,000 free blocks
     * of 4096 bytes gives 204,800,000 bytes, which is 200,000 KB.
     */
    protected long getAvailableDiskSpace()
    {
        long availSpace = 0;
        long blockSize = 0;
        long blocks = 0;
        if (m_applicationDir != null)
        {
            StatFs stat = new StatFs(m_applicationDir);

            blocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();

            availSpace = (blocks * blockSize) / 1024;
            Log.d(LOG_TAG, String.format("blocks: %d, size: %d", blocks, blockSize));
        }
        return availSpace;
    }

    /**
     * True only when free space is strictly above 102400 KB, so it is false before init, where the
     * measured space is 0.
     */
    public boolean enoughAvailableDiskSpace()
    {
        return getAvailableDiskSpace() > DISK_SPACE_REQUIRED;
    }

    public enum DiskCacheTypes
    {
        InternalStorage, ExternalStorage;
    }

}
