/*
 * Runs writes on one daemon thread that takes jobs in FIFO order. A write job writes its bytes and
 * then returns the buffer to the pool, an after action runs next, and a stop job ends the loop. A
 * thrown error is stored and ends the thread, and check() rethrows it on the next write, then or
 * close.
 */
package com.quavotro.norlanix

import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Escritor asíncrono a disco. El productor encola buffers del [BufferPool] y el write a disco
 * corre en este hilo. Los trabajos se ejecutan en orden FIFO.
 */
internal class DiskWriter(private val pool: BufferPool) {
    private class Job(
        val out: OutputStream? = null,
        val buf: ByteArray? = null,
        val len: Int = 0,
        /** Corre justo después del write de este trabajo. */
        val after: (() -> Unit)? = null,
        val stop: Boolean = false,
    )

    private val jobs = LinkedBlockingQueue<Job>() // sin tope: el freno real son los buffers del pool
    @Volatile private var failure: Throwable? = null

    private val worker = thread(name = "norlanix-disk", isDaemon = true) {
        try {
            while (true) {
                val job = jobs.take()
                if (job.stop) return@thread
                // A job that carries only an action skips the write and just runs the action.
                if (job.buf != null && job.out != null) {
                    job.out.write(job.buf, 0, job.len)
                    // Releasing the buffer only after the write stops the reader from refilling a
                    // buffer that is still being written.
                    pool.release(job.buf) // el buffer vuelve al pool recién escrito a disco
                }
                job.after?.invoke()
            }
        } catch (t: Throwable) {
            failure = t
        }
    }

    /** Propaga un error del hilo de escritura. */
    fun check() {
        failure?.let { throw IOException("No se pudo guardar: ${it.message}", it) }
    }

    fun write(out: OutputStream, buf: ByteArray, len: Int) {
        check()
        jobs.put(Job(out, buf, len))
    }

    /** Encola una acción que corre en orden después de los write pendientes. */
    fun then(action: () -> Unit) {
        check()
        jobs.put(Job(after = action))
    }

    /** Espera a que se escriba todo lo encolado; si hubo error de disco, lo relanza. */
    fun close() {
        // The stop job is queued behind every earlier job, so join returns only after all of them
        // have run.
        jobs.put(Job(stop = true))
        worker.join()
        check()
    }

    /** Aborta: interrumpe el hilo y espera hasta 2 s a que termine. */
    fun abort() {
        worker.interrupt()
        try {
            worker.join(2_000)
        } catch (_: InterruptedException) {
        }
    }
}
