/*
 * Cleanup for a scanner effect: when disposed, it stops lifecycle observation and pauses the
 * barcode view.
 */
package com.quavotro.norlanix

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.journeyapps.barcodescanner.DecoratedBarcodeView

internal class ScannerDisposable(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver, private val scannerView: DecoratedBarcodeView) : DisposableEffectResult {
    override fun dispose() {
                // The observer is removed first, so no later lifecycle event can resume the
                // scanner after it is paused.
                lifecycle.removeObserver(observer)
                scannerView.pause()
            }
}
