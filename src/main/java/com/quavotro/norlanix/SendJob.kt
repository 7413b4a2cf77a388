/*
 * Lets another thread stop a send: cancel sets the flag and closes the socket, so blocked socket
 * I/O fails instead of waiting.
 */
package com.quavotro.norlanix

import java.net.Socket

class SendJob {
    @Volatile var cancelled = false
        private set
    @Volatile internal var socket: Socket? = null
    fun cancel() {
        cancelled = true
        try { socket?.close() } catch (_: Exception) {}
    }
}
