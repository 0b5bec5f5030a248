/*
 * Starts the lock-screen text player and swipes up from 10 px above the bottom of its content with
 * a down, a move and an up. The content must follow the finger during the swipe; a distance of
 * exactly a third of the height springs back to 0 and keeps the player, while one pixel more
 * finishes it.
 */
package com.symezo.app.ledscreen.lockscreen

import com.symezo.app.ledscreen.AppTest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.symezo.app.ledscreen.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** ScreenUnlocker: a swipe up over a third of the height unlocks; a third or less springs back. */
class ScreenUnlockerTest : AppTest() {
    @Test
    fun swipeOverAThirdUnlocks() {
        val intent = LockScreenTextScrollPlayActivity.getLockScreenIntent(RuntimeEnvironment.getApplication())
        val player = Host.start(LockScreenTextScrollPlayActivity::class.java, intent)
        val content = player.findViewById<View>(android.R.id.content)
        // Integer division: a height of 1000 gives a third of 333, so 333 px springs back and 334
        // px unlocks.
        val third = (content.height / 3).toFloat()
        fun swipe(dy: Float) {
            val startY = content.height - 10f
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to startY, MotionEvent.ACTION_MOVE to startY - dy,
                    MotionEvent.ACTION_UP to startY - dy)) {
                // Before the finger lifts, the content is expected to sit dy above its rest
                // position.
                if (action == MotionEvent.ACTION_UP) assertEquals(-dy, content.translationY)
                player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
            }
            // Two seconds of main-looper time let the spring-back finish before the offset is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        swipe(third)
        assertEquals(0f, content.translationY)
        assertFalse(player.isFinishing)
        swipe(third + 1)
        assertTrue(player.isFinishing)
    }
}
