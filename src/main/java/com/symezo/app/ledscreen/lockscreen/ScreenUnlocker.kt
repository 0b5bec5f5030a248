/*
 * Turns vertical drags on a content view into swipe-to-unlock. A press records its y, and moves
 * shift the view up with the finger. A release either finishes the activity or moves the view
 * back.
 */
package com.symezo.app.ledscreen.lockscreen

import android.app.Activity
import android.view.MotionEvent
import android.view.View

class ScreenUnlocker(private val mActivity: Activity, private val mContentView: View) {
    companion object {
        private val TAG = ScreenUnlocker::class.java.simpleName
    }

    /**
     * Holds the y of the last ACTION_DOWN, and each move and release measures from it.
     */
    private var mDownY: Float = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dy: Float = event.y - mDownY
                // Downward drags are clamped, so the view is never translated below its place.
                if (dy >= 0) {
                    mContentView.translationY = 0f
                } else {
                    mContentView.translationY = dy
                }
            }
            MotionEvent.ACTION_UP -> {
                val dy: Float = event.y - mDownY
                // Swiping up by more than a third of the height unlocks
                if (dy < 0) {
                    // This uses integer division: with a height of 1920 the limit is 640, so
                    // lifting 700 px above the press point finishes the activity.
                    if (-dy > mContentView.height / 3) {
                        mActivity.finish()
                    } else {
                        mContentView.y = 0f
                    }
                } else {
                    mContentView.y = 0f
                }
            }
        }
        return true
    }
}
