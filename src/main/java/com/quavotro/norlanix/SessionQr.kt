/*
 * Encodes session details as a pipe-separated QR string and parses it back, returning null for any
 * text that does not match.
 */
package com.quavotro.norlanix

import java.util.UUID

object SessionQr {
    private const val MAGIC = "NORLANIX"
    private const val VERSION = "2"

    fun build(token: String, host: String, port: Int) =
        "$MAGIC|$VERSION|$token|$host|$port"

    fun parse(value: String): SessionInfo? {
        // A host that contains a pipe gives more than five fields, so it is rejected.
        val parts = value.trim().split("|")
        if (parts.size != 5) return null
        if (parts[0] != MAGIC || parts[1] != VERSION) return null
        val port = parts[4].toIntOrNull() ?: return null
        if (port !in 1..65535) return null
        // Only the UUID format is checked here; the parsed value is discarded and the raw token is
        // kept.
        try { UUID.fromString(parts[2]) } catch (_: IllegalArgumentException) { return null }
        return SessionInfo(parts[2], parts[3], port)
    }
}
