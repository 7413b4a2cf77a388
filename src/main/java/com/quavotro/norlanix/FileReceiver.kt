/*
 * Accepts incoming transfers on a background thread and saves each file through MediaStore. start
 * binds a system-chosen port and loops over accept, handing each connection to handle one at a
 * time. stop clears the volatile flag and closes the server socket so the blocked accept throws
 * and the loop ends without reporting it. handle reads the format FileSender writes: a UTF token
 * answered with one status byte, a file count, then per file a UTF name, a long size and exactly
 * that many raw bytes, closed by a confirmation byte. Bytes are read on the connection thread and
 * handed to a DiskWriter fed from a shared BufferPool.
 */
package com.quavotro.norlanix

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Recibe archivos: crea un ServerSocket en un puerto libre, verifica el token, lee cada archivo y
 * lo entrega a un [DiskWriter] que los escribe a disco en orden.
 */
class FileReceiver(
    private val context: Context,
    private val token: String,
    private val onEvent: (TransferEvent) -> Unit,
) {
    @Volatile private var running = false
    private var server: ServerSocket? = null

    /** Abre el servidor y devuelve el puerto asignado. */
    fun start(): Int {
        val ss = ServerSocket()
        ss.reuseAddress = true
        try {
            // Set before bind so the larger buffer can apply to every accepted connection; failure
            // is swallowed because the default size still works.
            ss.receiveBufferSize = Tuning.SOCKET_BUFFER
        } catch (e: Exception) {
            // Se ignora si el sistema no acepta el tamaño pedido.
        }
        // Port 0 lets the system pick any free port, and that port is what start returns.
        ss.bind(InetSocketAddress(0))
        server = ss
        running = true
        // The thread uses ss, not server, so it still checks the socket it started with after
        // stop sets server to null.
        thread(name = "norlanix-receiver", isDaemon = true) {
            while (running && !ss.isClosed) {
                try {
                    // use closes each connection after handle returns or throws; connections are
                    // served strictly one after another.
                    ss.accept().use { socket -> handle(socket) }
                } catch (e: Exception) {
                    // After stop, accept throws because the socket closed; this check keeps that
                    // expected exception from being posted as an error.
                    if (running && !ss.isClosed) {
                        post(onEvent, TransferEvent.Error("Recepción interrumpida: ${e.message}"))
                    }
                }
            }
        }
        return ss.localPort
    }

    fun stop() {
        running = false
        try {
            server?.close()
        } catch (e: Exception) {
            // El servidor ya puede estar cerrado.
        }
        server = null
    }

    private fun handle(socket: Socket) {
        tune(socket)
        // Input is buffered for the bulk data; output is not, because only single status bytes go
        // back, each followed by flush.
        val input = DataInputStream(socket.getInputStream().buffered(Tuning.HEADER_BUFFER))
        val output = DataOutputStream(socket.getOutputStream())

        // Paso 1: el token es el "emparejamiento" — solo se deja pasar si coincide.
        if (input.readUTF() != token) {
            // A 0 tells the sender to give up; returning lets use in start close the socket.
            output.writeByte(0)
            output.flush()
            post(onEvent, TransferEvent.Error("Conexión rechazada: QR de otra sesión"))
            return
        }
        output.writeByte(1)
        output.flush()

        val fileCount = input.readInt()
        val pool = BufferPool(Tuning.DEPTH, Tuning.CHUNK)
        val disk = DiskWriter(pool)
        val meter = SpeedMeter()
        val openTargets = mutableListOf<Target>()

        try {
            for (index in 0 until fileCount) {
                val controlName = input.readUTF()
                // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg"; an empty
                // name falls back to "archivo_" plus the index, e.g. "archivo_2".
                val name = File(controlName).name.ifBlank { "archivo_$index" }
                val size = input.readLong()
                val mime = MediaLibrary.mimeFor(name)
                // The entry is created before any bytes arrive and recorded in openTargets so a
                // failure can delete it.
                val target = openTarget(name, mime)
                openTargets += target
                var done = 0L

                // Avisamos que empieza este archivo antes de leer sus bytes.
                post(onEvent, TransferEvent.Progress(name, index + 1, fileCount, 0f, meter.total, -1L, meter.bytesPerSecond))

                var remaining = size
                while (remaining > 0) {
                    // Each pass takes up to one 512 KiB buffer, so a 1,300,000-byte file arrives
                    // as 524,288 + 524,288 + 251,424; a 0-byte file skips the loop entirely.
                    val buf = pool.acquire { disk.check() }
                    val want = minOf(buf.size.toLong(), remaining).toInt()
                    var got = 0
                    // read may return fewer bytes than asked; filling exactly want keeps the next
                    // file's header from being consumed as data.
                    while (got < want) {
                        val n = input.read(buf, got, want - got)
                        if (n < 0) throw EOFException("Conexión interrumpida")
                        got += n
                        done += n
                        meter.add(n)
                        if (meter.shouldPost()) {
                            val fraction = if (size == 0L) 1f else done.toFloat() / size
                            post(onEvent, TransferEvent.Progress(name, index + 1, fileCount, fraction, meter.total, -1L, meter.bytesPerSecond))
                        }
                    }
                    // buf is not touched here again after this call; the next pass acquires a
                    // fresh buffer.
                    disk.write(target.stream, buf, got)
                    remaining -= got
                }

                val saved = ReceivedFile(name, target.uri, mime, size)
                // Closing, publishing and the FileSaved event are queued behind this file's
                // writes, so they run only once its bytes are written; done marks the target as
                // kept during cleanup.
                disk.then { target.stream.close(); target.finish(); target.done.set(true); post(onEvent, TransferEvent.FileSaved(saved)) }
                post(onEvent, TransferEvent.Progress(name, index + 1, fileCount, 1f, meter.total, -1L, meter.bytesPerSecond))
            }

            // Esperar a que el disco drene antes de avisar que terminó.
            disk.close()
        } catch (e: Exception) {
            // The writer is stopped first so nothing writes into targets while they are deleted.
            disk.abort()
            // Archivos a medio escribir no deben quedar en la galería como si fueran reales.
            openTargets.filterNot { it.done.get() }.forEach { t ->
                try {
                    t.stream.close()
                } catch (ignored: Exception) {
                }
                try {
                    t.discard()
                } catch (ignored: Exception) {
                }
            }
            // The rethrow reaches the accept loop, which posts the Error event.
            throw e
        }
        // Sent only after disk.close returns, so the sender's final readByte waits until every
        // file is written.
        output.writeByte(1) // confirmación al emisor
        output.flush()
        post(onEvent, TransferEvent.Finished(fileCount, meter.total, meter.elapsed))
    }

    /** Crea (y publica) el destino según la categoría: imágenes/videos/audio a sus galerías, el resto a Descargas. */
    private fun openTarget(name: String, mime: String): Target {
        // The MIME prefix picks collection and folder, e.g. "video/mp4" goes to Video in
        // Movies/NorlaNix, anything unmatched to Downloads.
        val (collection, directory) = when {
            mime.startsWith("image/") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_PICTURES
            mime.startsWith("video/") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MOVIES
            mime.startsWith("audio/") -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MUSIC
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_DOWNLOADS
        }
        val resolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$directory/NorlaNix")
        // While pending, the entry stays hidden from other apps until finish clears the flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri = resolver.insert(collection, values) ?: throw IOException("No se pudo crear el archivo")
        val stream = resolver.openOutputStream(uri) ?: throw IOException("No se pudo abrir el archivo")
        return Target(
            stream,
            uri,
            {
                // Al terminar, el archivo deja de estar pendiente y se vuelve visible.
                val done = ContentValues()
                done.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, done, null, null)
            },
            { resolver.delete(uri, null, null) },
        )
    }
}
