/*
 * Inflates the clock layout and hands its view the ClockConfig that loadClockConfig reads, so the
 * clock draws with whatever ClockActivity last saved.
 */
package com.symezo.app.ledscreen

import android.os.Bundle
import com.symezo.app.ledscreen.models.loadClockConfig
import com.symezo.app.ledscreen.views.ClockSurfaceView

/**
 * The clock full screen, with the settings ClockActivity saved.
 */
class ClockPlayActivity : BaseFullScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_play)
        findViewById<ClockSurfaceView>(R.id.clockSurfaceView).clockConfig = loadClockConfig(this)
    }
}
