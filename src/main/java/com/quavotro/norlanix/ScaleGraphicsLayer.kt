/*
 * Runs as a graphics-layer block, reading the scale state each time it runs. It writes the same
 * factor to both axes, so the aspect ratio is kept.
 */
package com.quavotro.norlanix

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

// Applies the animated scale to both axes of the layer.
class ScaleGraphicsLayer(
    private val scale: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
    }
}
