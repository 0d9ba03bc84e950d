/*
 * Launches the app under Robolectric the way the launcher would, against the test server. It then
 * prints every visible text and saves a PNG of the screen. The activity class comes from the
 * manifest's launch intent, so no screen is named here.
 */
package com.ixravo.voice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the server stand-in, then the app as Android does (the
 * Application from the manifest, the MAIN/LAUNCHER activity), prints the screen's texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        useServer()
        val app = RuntimeEnvironment.getApplication()
        // Resolves the MAIN/LAUNCHER activity from the manifest; the !! fails the run if there is
        // none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // The condition is never true, so this runs the main looper for the full 3 seconds to let
        // network replies arrive and be shown.
        waitFor(3000) { false }
        val root = activity.window.decorView
        println("SCREEN ${cls.simpleName}:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false for a hidden view or any view under a hidden parent, so whole hidden
        // subtrees are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
