/*
 * The start (README): runs the app the way Robolectric hosts it. It starts the host's providers
 * and stand-ins, launches MainActivity, lets the splash run, prints the texts on screen and writes
 * a PNG of the screen to target/norlanix-home.png. Not a test: the test command leaves it out.
 */
package com.quavotro.norlanix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.quavotro.norlanix.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        Host.start()
        app.mainClock.autoAdvance = false
        app.mainClock.advanceTimeBy(3_500)
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> node.config[SemanticsProperties.Text].forEach { println("screen: ${it.text}") } }
        val view = app.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val png = File("target/norlanix-home.png")
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }
}
