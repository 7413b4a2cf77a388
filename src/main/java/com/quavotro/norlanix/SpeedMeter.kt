/*
 * Tracks the total bytes moved and a smoothed transfer rate. Callers pass each chunk size to add
 * and use shouldPost to limit progress updates to one every 80 ms.
 */
package com.quavotro.norlanix

import android.os.SystemClock

// Vitesse/progression lissées, échantillonnées au plus ~12 Hz
internal class SpeedMeter {
    private val start = SystemClock.elapsedRealtime()
    private var windowStart = start
    private var windowBytes = 0L
    var total = 0L
        private set
    private var rate = 0L
    private var lastPost = 0L

    fun add(n: Int) {
        total += n
        windowBytes += n
        val now = SystemClock.elapsedRealtime()
        val dt = now - windowStart
        if (dt >= 400) {
            val instant = windowBytes * 1000 / dt
            // After each window of 400 ms or more, the window's rate is blended 60/40 with the
            // running rate. For example, an old rate of 1000 and a window rate of 2000 give 1400
            // B/s. The first window sets the rate directly.
            rate = if (rate == 0L) instant else (rate * 0.6 + instant * 0.4).toLong()
            windowStart = now
            windowBytes = 0L
        }
    }

    val bytesPerSecond: Long
        get() {
            // Until the first window closes, the average since creation is used instead.
            if (rate > 0) return rate
            val dt = SystemClock.elapsedRealtime() - start
            return if (dt > 0) total * 1000 / dt else 0
        }

    val elapsed: Long get() = SystemClock.elapsedRealtime() - start

    fun shouldPost(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastPost < Tuning.PROGRESS_MS) return false
        lastPost = now
        return true
    }
}
