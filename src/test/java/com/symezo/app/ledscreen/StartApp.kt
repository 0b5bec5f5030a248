/*
 * Launches the manifest's launcher activity on a 360x640dp xxhdpi configuration and follows each
 * screen that finishes itself to the one it starts. It then lets a second of main looper time pass
 * and gives the app's threads a moment to post their results. Finally it prints the settled
 * screen's class and the buttons a user could see, and renders its window to a PNG file.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * Starts the app as a phone does, through the manifest's launcher intent, and follows it to the
 * screen it settles on; prints that screen and its visible buttons and saves it as
 * target/start-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Suppress("UNCHECKED_CAST")
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity = Host.start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        // Follows starts until a screen does not finish itself, such as the splash handing over to
        // the welcome screen.
        while (activity.isFinishing) activity = Host.follow(activity)
        // idleFor advances the looper clock by one second, so delayed posts run. The sleep and the
        // idle after it let work posted from other threads run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        println("Screen: ${activity.javaClass.simpleName}")
        buttons(activity.window.decorView).forEach { println("  button: $it") }

        val root = activity.window.decorView
        // Sized from the decor view, which these qualifiers lay out at 360x3 by 640x3, that is
        // 1080x1920 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /**
     * Walks the view tree depth first and skips any subtree that is not shown. A Button reports
     * its text and an ImageButton its resource entry name; other leaves add nothing.
     */
    private fun buttons(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is Button -> listOf(view.text.toString())
        view is ImageButton -> listOf(view.resources.getResourceEntryName(view.id))
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
