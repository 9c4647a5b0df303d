/*
 * The host's part: starts the app under Robolectric as Android would (manifest, MomoPdfApp,
 * MainActivity), opens the PDF named by -Dpdf through the Open button's picker, and saves the
 * screen to target/screen.png.
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View

import fr.belrelor.momopdfstudio.MainActivity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h720dp")
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("pdf")?.let {
            activity.binding.btnOpenPdf.performClick()
            deliver(activity, Intent().setData(Uri.fromFile(File(it))))
        }
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        fun deliver(activity: MainActivity, data: Intent) {
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
            settle(activity)
        }

        /** Runs the main looper while background work goes on, until done(). */
        fun settle(activity: MainActivity, done: () -> Boolean = { activity.binding.progressBar.visibility != View.VISIBLE }) {
            val end = System.currentTimeMillis() + 60_000
            do {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            } while (!done() && System.currentTimeMillis() < end)
        }
    }
}
