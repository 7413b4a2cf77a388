/*
 * Reads the items in order on a daemon thread that starts as soon as the object is built, fills
 * buffers from the shared pool and hands them to next() through a queue. Each item's data is
 * followed by END, and a failure ends the stream with ERR, which next() rethrows as an
 * IOException. The reader waits in acquire whenever every buffer is in use. close() sets the flag
 * checked during that wait and also interrupts the thread.
 */
package com.quavotro.norlanix

import android.content.Context
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Lee los ítems en orden en un hilo aparte y entrega [Chunk]s a través de una cola sin tope.
 * Los bloques salen de un [BufferPool] compartido con la escritura a disco.
 *
 * El lector corre como daemon; [close] lo interrumpe.
 */
internal class AsyncReader(
    context: Context,
    items: List<ShareItem>,
    private val pool: BufferPool,
) {
    /** Bloque leído. [END] señala fin del ítem, [ERR] señala error. */
    class Chunk(val buf: ByteArray, val len: Int)

    private val queue = LinkedBlockingQueue<Chunk>() // sin tope: el freno real son los buffers del pool
    @Volatile private var failure: Throwable? = null
    @Volatile private var closed = false

    private val worker = thread(name = "norlanix-reader", isDaemon = true) {
        try {
            for (item in items) {
                val input = context.contentResolver.openInputStream(item.uri)
                    ?: throw IOException("No se pudo leer ${item.name}")
                input.use {
                    while (true) {
                        val buf = pool.acquire { if (closed) throw InterruptedIOException("cancelado") }
                        var total = 0
                        // Fills the buffer completely unless the stream ends, so only an item's
                        // last chunk can be short: with 64-byte buffers, a 150-byte item yields
                        // chunks of 64, 64 and 22.
                        while (total < buf.size) {
                            val n = it.read(buf, total, buf.size - total)
                            if (n < 0) break
                            total += n
                        }
                        // When a read gets no bytes, its buffer goes back to the pool instead of
                        // being queued as a zero-length chunk. For example, a 128-byte item gives
                        // chunks of 64 and 64, then an empty read.
                        if (total > 0) queue.put(Chunk(buf, total)) else pool.release(buf)
                        if (total < buf.size) break // fin del ítem
                    }
                }
                queue.put(END)
            }
        } catch (t: Throwable) {
            failure = t
            queue.put(ERR)
        }
    }

    /** Siguiente bloque listo para enviar (bloquea si el lector no terminó de leer). */
    fun next(): Chunk {
        val chunk = queue.take()
        if (chunk === ERR) throw IOException(failure?.message ?: "Error de lectura", failure)
        return chunk
    }

    /** Interrumpe el lector en curso (despierta cualquier espera en el pool). */
    fun close() {
        closed = true
        worker.interrupt()
    }

    companion object {
        val END = Chunk(ByteArray(0), -1)
        val ERR = Chunk(ByteArray(0), -2)
    }
}
