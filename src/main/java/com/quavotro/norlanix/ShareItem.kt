/*
 * An item picked for sharing, keyed by its URI string.
 */
package com.quavotro.norlanix

import android.net.Uri

data class ShareItem(
    val name: String,
    val size: Long,
    val uri: Uri,
    val kind: ItemKind,
    val mime: String,
    val packageName: String? = null
) {
    val key: String get() = uri.toString()
}
