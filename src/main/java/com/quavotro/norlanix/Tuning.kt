/*
 * Fixed sizes and timing constants that the transfer code reads.
 */
package com.quavotro.norlanix

/** Transfer-core tuning knobs. */
internal object Tuning {
    /**
     * 524,288 bytes of payload per frame.
     */
    const val CHUNK = 512 * 1024          // payload size per frame
    const val DEPTH = 8                   // pipelining depth
    const val HEADER_BUFFER = 64 * 1024   // buffer size for reading headers
    /**
     * 4,194,304 bytes (4 MiB).
     */
    const val SOCKET_BUFFER = 4 * 1024 * 1024 // socket send/receive buffer size
    const val PROGRESS_MS = 80L           // progress update interval
}
