/*
 * Checks the build wiring: the platform greeting, a string resolved through the R class, a Compose
 * resource read back byte for byte against the asset file it ships as, and the session QR text,
 * which must round-trip and must reject each malformed variant.
 */
package com.quavotro.norlanix

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quavotro.norlanix.stubs.Host
import kotlinx.coroutines.runBlocking
import norlanix.shared.generated.resources.Res
import norlanix.shared.generated.resources.allDrawableResources
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test fun greetingNamesThePlatform() {
        assertEquals("Hello, Android 35!", Greeting().greet())
    }

    @Test fun appNameResolvesThroughTheCommittedR() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("NorlaNix", context.getString(R.string.app_name))
    }

    @Test fun composeResourcesListAndReadThePlaceholder() {
        Host.start()
        assertTrue("compose_multiplatform" in Res.allDrawableResources)
        val bytes = runBlocking { Res.readBytes("drawable/compose-multiplatform.xml") }
        val shipped = File("src/main/assets/composeResources/norlanix.shared.generated.resources/drawable/compose-multiplatform.xml")
        // The bytes read through Res must equal the file under src/main/assets, a path resolved
        // against the directory the test runs in.
        assertArrayEquals(shipped.readBytes(), bytes)
    }

    @Test fun sessionQrRoundTripsAndRejectsEachBadCase() {
        val token = UUID.randomUUID().toString()
        assertEquals(SessionInfo(token, "127.0.0.1", 4242), SessionQr.parse(SessionQr.build(token, "127.0.0.1", 4242)))
        // Each case breaks one rule: wrong prefix, version 1, one field too few or too many, port
        // 0, 65536 or non-numeric, a token that is not a UUID; so an accepted port lies in
        // 1..65535. Each string is also its own assertion message.
        for (bad in listOf(
            "OTHER|2|$token|127.0.0.1|4242",
            "NORLANIX|1|$token|127.0.0.1|4242",
            "NORLANIX|2|$token|127.0.0.1",
            "NORLANIX|2|$token|127.0.0.1|4242|x",
            "NORLANIX|2|$token|127.0.0.1|0",
            "NORLANIX|2|$token|127.0.0.1|65536",
            "NORLANIX|2|$token|127.0.0.1|port",
            "NORLANIX|2|not-a-uuid|127.0.0.1|4242",
        )) assertNull(bad, SessionQr.parse(bad))
    }
}
