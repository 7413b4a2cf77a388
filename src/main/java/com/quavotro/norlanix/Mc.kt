/*
 * Holds the app's colour palette as constant Compose colours in one object, so screens take
 * backgrounds, text shades, accents and three-stop gradient lists from a single place instead of
 * repeating hex values.
 */
package com.quavotro.norlanix

import androidx.compose.ui.graphics.Color

// ---- MC ShareIt — paleta de colores ----
object Mc {
    // Fondos / contenedores
    val bg0 = Color(0xFF060A17)
    val bg1 = Color(0xFF0C1430)
    val bg2 = Color(0xFF132050)
    val glass = Color(0x14FFFFFF)               // vidrio translúcido
    /**
     * glassStrong and stroke use the same white as glass with a higher alpha byte (0x24 and 0x1F
     * against 0x14), so they draw as slightly more opaque overlays.
     */
    val glassStrong = Color(0x24FFFFFF)
    val stroke = Color(0x1FFFFFFF)

    // Textos
    val text = Color(0xFFF2F5FF)
    val textDim = Color(0xFFA3AECF)
    val textFaint = Color(0xFF65719A)

    // Acentos
    val blue = Color(0xFF3D8BFF)
    val sky = Color(0xFF5BB8FF)
    val cyan = Color(0xFF38E1FF)
    val violet = Color(0xFF8B6CFF)
    val teal = Color(0xFF14D3A0)
    val mint = Color(0xFF6FF0C6)
    val pink = Color(0xFFFF5FA2)
    val amber = Color(0xFFFFB547)
    val red = Color(0xFFFF5A6A)

    // Degradé ENVIAR
    val sendGrad = listOf(Color(0xFF3D7BFF), Color(0xFF5BB8FF), Color(0xFF38E1FF))
    // Degradé RECIBIR
    val recvGrad = listOf(Color(0xFF0FAF85), Color(0xFF14D3A0), Color(0xFF6FF0C6))
    // Degradé del logo
    val logoGrad = listOf(Color(0xFFA6E1FF), Color(0xFF5BB8FF), Color(0xFF3D8BFF))
}
