/*
 * Sends the chosen items on a daemon thread over one TCP connection, writing the format
 * FileReceiver reads. The returned SendJob holds the socket so another thread can close it to
 * cancel; the resulting exception is reported as a cancellation when job.cancelled is set. An
 * AsyncReader fills pooled buffers with file contents and this thread writes each chunk and
 * returns its buffer to the pool. The reader and socket are closed in finally on every path.
 */
package com.quavotro.norlanix

import android.content.Context
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Envía una lista de [ShareItem] a [session]. Se conecta, se autentica con el token del QR,
 * recibe la confirmación y entonces manda los archivos en secuencia por una única conexión.
 *
 * Ejecuta todo en un hilo aparte y reporta por [onEvent].
 * Devuelve un [SendJob] que guarda el socket para poder cancelar el envío.
 */
object FileSender {

    fun send(
        context: Context,
        items: List<ShareItem>,
        session: SessionInfo,
        onEvent: (TransferEvent) -> Unit,
    ): SendJob {
        val job = SendJob()
        thread(name = "norlanix-sender", isDaemon = true) {
            // Sum of indexed sizes, e.g. items of 100, 200 and 0 bytes give 300, sent with every
            // Progress as the overall total.
            val totalBytes = items.sumOf { it.size }
            val meter = SpeedMeter()
            val socket = Socket()
            // Stored before connect so a cancel can close the socket even during the 8-second
            // connect.
            job.socket = socket
            var openReader: AsyncReader? = null
            try {
                tune(socket)
                socket.connect(InetSocketAddress(session.host, session.port), 8_000)
                // Output is buffered, so the flush below is needed to push the token out before
                // blocking on the reply; without it both sides would wait.
                val output = DataOutputStream(socket.getOutputStream().buffered(64 * 1024))
                val input = DataInputStream(socket.getInputStream())

                // Handshake: token + confirmación del receptor antes de mandar nada pesado.
                output.writeUTF(session.token)
                output.flush()
                // Anything but 1 means the receiver's token differed; returning still runs
                // finally.
                if (input.readByte().toInt() != 1) {
                    post(onEvent, TransferEvent.Error("El receptor rechazó la conexión. Escanea su QR otra vez."))
                    return@thread
                }

                // Not flushed here; the count travels with the first file's header.
                output.writeInt(items.size)

                val pool = BufferPool(Tuning.DEPTH, Tuning.CHUNK)
                val reader = AsyncReader(context, items, pool)
                openReader = reader
                items.forEachIndexed { fileIndex, item ->
                    output.writeUTF(item.name)
                    output.writeLong(item.size)
                    post(onEvent, TransferEvent.Progress(item.name, fileIndex + 1, items.size, 0f, meter.total, totalBytes, meter.bytesPerSecond))

                    // Consumimos del AsyncReader y devolvemos cada buffer al pool apenas se escribe.
                    var written = 0L
                    while (true) {
                        val chunk = reader.next()
                        // A negative length ends the current item, so one reader serves all items
                        // in order.
                        if (chunk.len < 0) break
                        // Si el archivo creció desde que se indexó, se aborta en vez de mandarle
                        // al receptor bytes que no le tocan.
                        if (written + chunk.len > item.size) {
                            throw IOException("${item.name} cambió mientras se enviaba")
                        }
                        output.write(chunk.buf, 0, chunk.len)
                        // Once write returns the bytes are no longer needed in buf, so it goes
                        // back for the reader to refill.
                        pool.release(chunk.buf)
                        written += chunk.len
                        meter.add(chunk.len)
                        if (meter.shouldPost()) {
                            // coerceAtMost caps the fraction at 1 and a 0-byte item counts as
                            // complete.
                            val fraction = if (item.size > 0) (written.toFloat() / item.size).coerceAtMost(1f) else 1f
                            post(onEvent, TransferEvent.Progress(item.name, fileIndex + 1, items.size, fraction, meter.total, totalBytes, meter.bytesPerSecond))
                        }
                    }
                    // Fewer bytes than declared would make the receiver read the next header as
                    // file data, so the send aborts.
                    if (written != item.size) {
                        throw IOException("Tamaño inconsistente en ${item.name}")
                    }
                    post(onEvent, TransferEvent.Progress(item.name, fileIndex + 1, items.size, 1f, meter.total, totalBytes, meter.bytesPerSecond))
                }
                output.flush()
                // Blocks until the receiver has written everything to disk and answered.
                input.readByte() // espera confirmación final
                post(onEvent, TransferEvent.Finished(items.size, meter.total, meter.elapsed))
            } catch (e: Exception) {
                val msg = if (job.cancelled) "Envío cancelado"
                          else "No se pudo enviar. Verifica que ambos teléfonos estén en la misma red Wi-Fi (o conectados al hotspot del receptor).\nDetalle: ${e.message}"
                post(onEvent, TransferEvent.Error(msg))
            } finally {
                // openReader is still null when the failure happened before the handshake
                // finished.
                openReader?.close()
                try {
                    socket.close()
                } catch (ignored: Exception) {
                }
            }
        }
        return job
    }
}
