/*
 * Walks the app's opening flow: with the Compose clock frozen the splash text shows and the home
 * choices do not, then advancing the clock removes the splash. Each home choice is then tapped,
 * its screen's heading checked, and the back button followed to home again.
 */
package com.quavotro.norlanix

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quavotro.norlanix.stubs.Host
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun opensOnSplashReachesHomeAndEachChoiceOpensItsScreen() {
        Host.start()
        // Manual clock so the splash is seen before its timer fires; auto-advance comes back once
        // home is reached so later clicks settle on their own.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("MC ShareIt").assertExists()
        rule.onNodeWithText("Enviar").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(3_200)
        rule.onNodeWithText("MC ShareIt").assertDoesNotExist()
        rule.mainClock.autoAdvance = true

        rule.onNodeWithText("Enviar").performClick()
        rule.onNodeWithText("Elige qué enviar").assertIsDisplayed()
        rule.onNodeWithContentDescription("Atrás").performClick()

        rule.onNodeWithText("Recibir").performClick()
        rule.onNodeWithText("Esperando al otro teléfono…").assertIsDisplayed()
        rule.onNodeWithContentDescription("Atrás").performClick()
        rule.onNodeWithText("Enviar").assertIsDisplayed()
    }
}
