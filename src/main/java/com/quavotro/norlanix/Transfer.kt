/*
 * Helpers that deliver transfer events to the main thread through one shared Handler and apply
 * socket options to a Socket.
 */
package com.quavotro.norlanix

import android.os.Handler
import android.os.Looper

import java.net.Socket

private val mainHandler = Handler(Looper.getMainLooper())

/** Deliver an event on the main thread. */
internal fun post(onEvent: (TransferEvent) -> Unit, e: TransferEvent) {
    // The callback runs later on the main looper, in the order posted, not on the caller's thread.
    mainHandler.post { onEvent(e) }
}

/** Large socket buffers, no Nagle delay and keep-alive. */
internal fun tune(socket: Socket) = socket.run {
    // Each option has its own try, so one rejected setting does not skip the others.
    try { tcpNoDelay = true } catch (_: Exception) {}
    try { sendBufferSize = Tuning.SOCKET_BUFFER } catch (_: Exception) {}
    try { receiveBufferSize = Tuning.SOCKET_BUFFER } catch (_: Exception) {}
    try { keepAlive = true } catch (_: Exception) {}
}
