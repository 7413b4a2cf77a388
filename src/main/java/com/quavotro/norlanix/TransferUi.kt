/*
 * Holds the state of one transfer as shown to the user, and derives an overall progress fraction
 * and a busy flag from that state.
 */
package com.quavotro.norlanix

/** Snapshot of an in-progress (or finished) transfer. */
data class TransferUi(
    val phase: Phase = Phase.IDLE,
    val message: String = "",
    val fileName: String = "",
    val fileIndex: Int = 0,
    val fileCount: Int = 0,
    val fileFraction: Float = 0f,   // 0..1 within the current file
    val bytesDone: Long = 0,        // across the whole transfer
    val totalBytes: Long = -1,      // -1 when unknown
    val bytesPerSecond: Long = 0,
    val elapsedMs: Long = 0
) {
    /** Overall fraction 0..1, best-effort. */
    val overall: Float
        get() = when {
            // A finished transfer always reports full progress, even if the byte counts or file
            // counts are incomplete.
            phase == Phase.DONE -> 1f
            totalBytes > 0 -> (bytesDone.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
            // This treats fileIndex as 1-based. For example, fileIndex 2, fileFraction 0.5 and
            // fileCount 4 give (1 + 0.5) / 4 = 0.375.
            fileCount > 0 -> ((fileIndex - 1 + fileFraction) / fileCount).coerceIn(0f, 1f)
            else -> fileFraction
        }

    val busy: Boolean get() = phase == Phase.CONNECTING || phase == Phase.RUNNING
}
