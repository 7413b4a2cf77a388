/*
 * Exercises the send-side picker over the apps and rows from TestData.fill: tab contents, the
 * count-and-total line, the system picker's result, the send button's enabled state, and the Thumb
 * composable swapping pictures. Setup grants media permissions, passes the splash, opens Enviar
 * and waits for Maps on the apps tab. Expected totals are built with MediaLibrary.formatSize so
 * they follow its format.
 */
package com.quavotro.norlanix

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import com.quavotro.norlanix.stubs.Host
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun openSelect() {
        Host.start()
        shadowOf(TestData.context as Application).grantPermissions(*mediaPermissions())
        TestData.fill()
        rule.mainClock.advanceTimeBy(3_200)
        rule.onNodeWithText("Enviar").performClick()
        waitFor("Maps")
    }

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        // Pictures expose their name as a content description rather than text, so either matcher
        // counts.
        rule.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tab(title: String) {
        // Tabs can sit off screen in a scrolling row, so each is scrolled into view before the
        // click.
        rule.onNodeWithText(title).performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test fun eachTabListsItsItems() {
        // The first tab lists installed apps.
        rule.onNodeWithText("Notes").assertIsDisplayed()
        tab("Fotos")
        waitFor("beach.png")
        // Photos show as images described by their file name.
        rule.onNodeWithContentDescription("forest.png").assertIsDisplayed()
        tab("Videos")
        // The video tab shows clip.mp4 through its size, 1536 bytes.
        waitFor(MediaLibrary.formatSize(1536))
        tab("Música")
        rule.onNodeWithContentDescription("Seleccionar todo").performClick()
        // Select all in Música takes both songs: 700 + 300 = 1000 bytes.
        rule.onNodeWithText("2 seleccionados · ${MediaLibrary.formatSize(1000)}").assertIsDisplayed()
        tab("Documentos")
        waitFor("report.pdf")
        rule.onNodeWithText("notes.txt").assertIsDisplayed()
        // data.bin is application/octet-stream, a type the document loader does not keep.
        rule.onNodeWithText("data.bin").assertDoesNotExist()
    }

    @Test fun tapsAndSelectAllChangeCountAndTotal() {
        rule.onNodeWithText("Maps").performClick()
        // Maps alone counts its 3000-byte APK; the next tap deselects it.
        rule.onNodeWithText("1 seleccionados · ${MediaLibrary.formatSize(3000)}").assertIsDisplayed()
        rule.onNodeWithText("Maps").performClick()
        rule.onNodeWithText("0 seleccionados · 0 B").assertIsDisplayed()
        rule.onNodeWithContentDescription("Seleccionar todo").performClick()
        // Select all on the apps tab: 3000 + 2000 = 5000.
        rule.onNodeWithText("2 seleccionados · ${MediaLibrary.formatSize(5000)}").assertIsDisplayed()
    }

    @Test fun pickerAddsAFile() {
        val picked = TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "picked.txt", "text/plain", ByteArray(2048))
        rule.onNodeWithContentDescription("Añadir archivos").performClick()
        val activity = shadowOf(rule.activity)
        val request = activity.peekNextStartedActivityForResult()
        // Stands in for the system picker by delivering a result to the request the screen just
        // started.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The picked file joins the selection with its 2048 bytes.
        waitFor("1 seleccionados · ${MediaLibrary.formatSize(2048)}")
    }

    @Test fun sendIsEnabledOnlyWithASelectionAndGoesToScan() {
        // Enviar is the select screen's button here, disabled while nothing is chosen.
        rule.onNodeWithText("Enviar").assertIsNotEnabled()
        rule.onNodeWithText("Notes").performClick()
        rule.onNodeWithText("Enviar").assertIsEnabled().performClick()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }

    /** The colour drawn at the middle of the thumbnail. */
    private fun thumbCentre(): Int {
        // Takes the pixel at the tagged node's centre from a full-window screenshot.
        val centre = rule.onNodeWithTag("thumb").fetchSemanticsNode().boundsInWindow.center
        return TestData.screenshot(rule.activity).getPixel(centre.x.toInt(), centre.y.toInt())
    }

    @Test fun aThumbGivenAnotherItemShowsThatItemsPicture() {
        val pictures = listOf(Color.RED, Color.BLUE).map {
            TestData.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "thumb$it.png", "image/png", TestData.png(it))
        }
        // Two items built from real PNGs of solid red and solid blue.
        val (red, blue) = MediaLibrary.fromPicked(TestData.context, pictures)
        // Compose state read inside setContent, so assigning it recomposes Thumb with the new
        // item.
        var item by mutableStateOf(red)
        // Replaces the activity's content with a lone 40 dp Thumb.
        rule.runOnUiThread { rule.activity.setContent { Thumb(item, Modifier.size(40.dp).testTag("thumb")) } }
        rule.waitUntil(5_000) { thumbCentre() == Color.RED }
        item = blue
        // Passes only if Thumb loads the new item's picture instead of keeping the first.
        rule.waitUntil(5_000) { thumbCentre() == Color.BLUE }
    }
}
