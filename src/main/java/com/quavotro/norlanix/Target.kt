/*
 * Holds a received file's output stream and URI, with callbacks to keep or delete the file, and an
 * atomic done flag that threads can share.
 */
package com.quavotro.norlanix

import android.net.Uri
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

// Flux de sortie d'un fichier reçu, avec ses actions de finalisation et d'abandon
internal class Target(
    val stream: OutputStream,
    val uri: Uri,
    val finish: () -> Unit,
    val discard: () -> Unit
) {
    val done = AtomicBoolean(false)
}
