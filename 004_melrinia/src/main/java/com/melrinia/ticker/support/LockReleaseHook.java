/*
 * Shutdown thread that releases a file lock, closes the file that holds it and deletes the lock
 * file. Failures are logged, not thrown.
 */
package com.melrinia.ticker.support;

import com.melrinia.ticker.TickerLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

final class LockReleaseHook extends Thread
{
    private FileLock             lock;
    private RandomAccessFile     lockFile;
    private File                 file;

    LockReleaseHook(FileLock fileLock, RandomAccessFile randomAccessFile,
                    File lockFile)
    {
        this.lock        = fileLock;
        this.lockFile    = randomAccessFile;
        this.file        = lockFile;
    }

    public final void run()
    {
        try
        {
            // The steps run in order: release, close, delete. A delete that returns false is only
            // logged. An exception stops the remaining steps; for example, a failed release leaves
            // the file open and not deleted.
            lock.release();
            lockFile.close();
            if (!file.delete())
            {
                TickerLog.log("Lock file " + file.getAbsolutePath() + " not deleted.");
            }
        }
        catch (Exception e)
        {
            TickerLog.logWithException("Unable to remove lock file: " + file.getAbsolutePath(), e);
        }
    }
}
