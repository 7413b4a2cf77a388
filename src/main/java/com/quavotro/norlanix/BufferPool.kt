/*
 * Holds a fixed set of count byte arrays of the given size, all created up front. acquire waits in
 * 200 ms polls and runs check before each poll, so a cancellation is seen within about one
 * interval even without an interrupt.
 */
package com.quavotro.norlanix

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Pool fijo de buffers reutilizables compartido entre el lector (origen → RAM) y el escritor
 * (RAM → disco). La espera en [acquire] usa poll con timeout para poder ser interrumpida por
 * la cancelación (check integrado en cada vuelta).
 */
internal class BufferPool(count: Int, size: Int) {
    private val free = ArrayBlockingQueue<ByteArray>(count).apply {
        repeat(count) { add(ByteArray(size)) }
    }

    /** Toma un buffer libre; [check] lanza si la sesión fue cancelada mientras se espera. */
    fun acquire(check: () -> Unit): ByteArray {
        while (true) {
            check()
            val buf = free.poll(200, TimeUnit.MILLISECONDS)
            if (buf != null) return buf
        }
    }

    fun release(buf: ByteArray) {
        free.offer(buf)
    }
}
