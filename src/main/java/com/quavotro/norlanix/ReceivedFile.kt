/*
 * Describes a received file and classifies it by MIME type, so callers can branch on its kind
 * without parsing the type string themselves.
 */
package com.quavotro.norlanix

import android.net.Uri

// Un fichier reçu.
data class ReceivedFile(
    val name: String,
    val uri: Uri,
    val mime: String,
    val size: Long
) {
    val isImage get() = mime.startsWith("image/")
    val isVideo get() = mime.startsWith("video/")
    val isAudio get() = mime.startsWith("audio/")
    val isApk get() = mime == "application/vnd.android.package-archive"

    /**
     * The checks run in order and the first match wins; an unrecognised or empty MIME type falls
     * through to DOCUMENT.
     */
    val kind: ItemKind
        get() = when {
            isImage -> ItemKind.IMAGE
            isVideo -> ItemKind.VIDEO
            isAudio -> ItemKind.AUDIO
            isApk -> ItemKind.APP
            else -> ItemKind.DOCUMENT
        }
}
