package com.quavotro.norlanix

/** Everything the UI needs to render a transfer and its result. */
sealed class TransferEvent {
    /** Progress of the current file. */
    data class Progress(
        val fileName: String,
        val fileIndex: Int, // 1-based
        val fileCount: Int,
        val fraction: Float, // -1 = indeterminate
        val bytesDone: Long = 0,
        val totalBytes: Long = -1,
        val bytesPerSecond: Long = 0
    ) : TransferEvent()

    /** A single received file has been saved. */
    data class FileSaved(val file: ReceivedFile) : TransferEvent()

    /** The whole transfer finished. */
    data class Finished(
        val fileCount: Int,
        val totalBytes: Long = 0,
        val millis: Long = 0
    ) : TransferEvent()

    /** The transfer failed. */
    data class Error(val message: String) : TransferEvent()
}
