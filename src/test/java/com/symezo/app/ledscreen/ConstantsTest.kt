/*
 * Checks two Constants helpers against real storage. getFileSize is tried on temporary files
 * stretched to chosen lengths. The lock-screen type is written to and read from shared preferences
 * named after the app's package, where it is kept as an int.
 */
package com.symezo.app.ledscreen

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import java.io.RandomAccessFile

/** Constants: file sizes in whole B/KB/MB/GB, and the lock-screen mode stored by its ordinal. */
class ConstantsTest : AppTest() {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun fileSizeTakesTheLargestWholeUnit() {
        fun size(length: Long): String {
            val file = folder.newFile()
            // setLength sets the file's size without writing any bytes, so even the 2 GB case
            // costs nothing.
            RandomAccessFile(file, "rw").use { it.setLength(length) }
            return Constants.getFileSize(file)
        }
        assertEquals("1023B", size(1023))
        // 2047 bytes is 1.999 KB yet reads 1KB: the count of the largest unit is truncated here,
        // not rounded.
        assertEquals("1KB", size(2047))
        assertEquals("1023KB", size(1024L * 1024 - 1))
        assertEquals("1MB", size(1024L * 1024 * 3 / 2))
        assertEquals("2GB", size(1024L * 1024 * 1024 * 2))
    }

    @Test
    fun lockScreenTypeIsKeptByOrdinal() {
        val app = RuntimeEnvironment.getApplication()
        val pref = app.getSharedPreferences(app.packageName, 0)
        assertEquals(Constants.LockScreenType.None, Constants.getLockScreenType(app))
        Constants.setLockScreenType(app, Constants.LockScreenType.Text)
        assertEquals(3, pref.getInt(Constants.PREF_LOCK_SCREEN_TYPE, -1))
        // Writing 2 directly, bypassing the setter, shows that the getter maps the stored int back
        // by ordinal.
        pref.edit().putInt(Constants.PREF_LOCK_SCREEN_TYPE, 2).commit()
        assertEquals(Constants.LockScreenType.ArtText, Constants.getLockScreenType(app))
    }
}
