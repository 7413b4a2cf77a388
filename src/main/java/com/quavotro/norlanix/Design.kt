/*
 * Supplies the app's shared visuals: colour and glyph lookups per item kind, a glass surface
 * modifier, a press-bounce click modifier, an animated backdrop, a vector icon painter and the
 * logo. Icons are coordinates on a 24-unit grid; drawGlyph turns them into pixels with one scale
 * factor and hands them to private helpers that each map points through glyphPt using the same
 * top-left offset and scale. GlyphIcon and GlyphBubble wrap that painter in composables.
 * drawMcMark draws the logo mark from a 512-unit design, and McLogo layers it over a glow and
 * under the "mc" wordmark.
 */
package com.quavotro.norlanix

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ——— Icon vocabulary ———————————————————————————————————————————————————

fun kindColor(kind: ItemKind): Color = when (kind) {
    // The when is an expression with no else branch, so every ItemKind must have a branch here or
    // the code does not compile.
    ItemKind.APP -> Mc.violet
    ItemKind.IMAGE -> Mc.pink
    ItemKind.VIDEO -> Mc.amber
    ItemKind.AUDIO -> Mc.cyan
    ItemKind.DOCUMENT -> Mc.sky
}

/**
 * Same exhaustive mapping as kindColor, giving each kind the Glyph drawn for it.
 */
fun kindGlyph(kind: ItemKind): Glyph = when (kind) {
    ItemKind.APP -> Glyph.APPS
    ItemKind.IMAGE -> Glyph.PHOTO
    ItemKind.VIDEO -> Glyph.VIDEO
    ItemKind.AUDIO -> Glyph.MUSIC
    ItemKind.DOCUMENT -> Glyph.DOC
}

// ——— Glass surfaces & motion modifiers ————————————————————————————————

fun Modifier.glass(shape: Shape = RoundedCornerShape(24.dp), strong: Boolean = false): Modifier =
    clip(shape)
        .background(if (strong) Mc.glassStrong else Mc.glass)
        .border(1.dp, Mc.stroke, shape)

/** Click without indication that springs the element down in scale while pressed. */
@Composable
fun Modifier.bounceClick(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // remember keeps one source across recompositions, so clickable reports presses to the same
    // source that the scale animation reads.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // The target is 0.94 only while pressed and enabled, so a disabled element never shrinks; the
    // medium-bouncy spring overshoots slightly on release.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) 0.94f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 600f),
        label = "bounce"
    )
    // graphicsLayer scales only at draw time, so layout size and neighbours stay put; with
    // indication null the scale is the only press feedback.
    return this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = src, indication = null, enabled = enabled, onClick = onClick)
}

/** Full-size gradient backdrop with slowly drifting colour orbs behind the content. */
@Composable
fun AppBackground(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val tr = rememberInfiniteTransition("orbs")
    // t runs linearly from 0 to 1 over 18000 ms and restarts; the orbs use sin and cos of 2πt, so
    // t = 0 and t = 1 give the same positions and the jump is invisible.
    val t by tr.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(18000, easing = LinearEasing), RepeatMode.Restart),
        label = "t"
    )
    // The gradient fades from bg1 at the top into bg0, which fills the lower two thirds.
    Box(
        modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Mc.bg1, Mc.bg0, Mc.bg0)))
    ) {
        // The canvas is placed before content, so the orbs draw behind it.
        Canvas(Modifier.fillMaxSize()) {
            val p = (t * 2f * PI).toFloat()
            // Each orb is a circle filled with a radial gradient of the same radius, fading from
            // alpha a at the centre to transparent at the rim, so it has no hard edge.
            fun orb(cx: Float, cy: Float, r: Float, color: Color, a: Float) =
                drawCircle(
                    Brush.radialGradient(listOf(color.copy(alpha = a), Color.Transparent), Offset(cx, cy), r),
                    r, Offset(cx, cy)
                )
            // Positions are fractions of the canvas. At p = 0 this orb sits at (0.15w, 0.17h) with
            // radius 0.75w, and it drifts by ±0.08w and ±0.05h over each cycle.
            orb(size.width * (0.15f + 0.08f * sin(p)), size.height * (0.12f + 0.05f * cos(p)), size.width * 0.75f, Mc.blue, 0.28f)
            // Centred near 0.95w, this orb hangs partly past the right edge.
            orb(size.width * (0.95f + 0.06f * cos(p)), size.height * (0.42f + 0.06f * sin(p)), size.width * 0.65f, Mc.violet, 0.20f)
            // The +1 radian offset keeps this orb's horizontal drift out of step with the other
            // two.
            orb(size.width * (0.30f + 0.07f * cos(p + 1f)), size.height * (0.95f + 0.03f * sin(p)), size.width * 0.70f, Mc.teal, 0.14f)
        }
        content()
    }
}

// ——— Glyph painter ———————————————————————————————————————————————————

/** Draws [glyph], designed on a 24-unit grid, scaled to [side] px at [topLeft]. */
fun DrawScope.drawGlyph(glyph: Glyph, color: Color, topLeft: Offset, side: Float, weight: Float = 2f) {
    // s is pixels per grid unit. With side 48, s = 2, so grid point (12,12) lands 24 px right of
    // and below topLeft.
    val s = side / 24f
    // The stroke width also scales, so weight is in grid units: weight 2 at side 48 gives a 4 px
    // stroke.
    val st = Stroke(width = weight * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
    when (glyph) {
        Glyph.SEND -> {
            // Coordinates are flat x,y pairs. This is a closed four-point outline plus a line from
            // its inner vertex (11,13) to the tip (21,3).
            glyphPoly(color, st, topLeft, s, floatArrayOf(3f, 11f, 21f, 3f, 13f, 21f, 11f, 13f), close = true)
            glyphLine(color, weight, s, topLeft, 11f, 13f, 21f, 3f)
        }
        Glyph.RECEIVE -> {
            glyphLine(color, weight, s, topLeft, 12f, 3f, 12f, 14f)
            // An open chevron whose point is at (12,14.5), just below the shaft's end.
            glyphPoly(color, st, topLeft, s, floatArrayOf(7f, 9.5f, 12f, 14.5f, 17f, 9.5f))
            glyphPoly(color, st, topLeft, s, floatArrayOf(4f, 15f, 4f, 20f, 20f, 20f, 20f, 15f))
        }
        Glyph.APPS -> {
            // A 2×2 grid of 7.5-unit squares separated by 3-unit gaps.
            glyphRRect(color, s, st, topLeft, 3f, 3f, 10.5f, 10.5f, 2.5f)
            glyphRRect(color, s, st, topLeft, 13.5f, 3f, 21f, 10.5f, 2.5f)
            glyphRRect(color, s, st, topLeft, 3f, 13.5f, 10.5f, 21f, 2.5f)
            glyphRRect(color, s, st, topLeft, 13.5f, 13.5f, 21f, 21f, 2.5f)
        }
        Glyph.PHOTO -> {
            glyphRRect(color, s, st, topLeft, 3f, 4f, 21f, 20f, 3.5f)
            glyphCircle(color, s, st, topLeft, 9f, 9.5f, 1.8f)
            // An open zig-zag across the frame, under the small circle.
            glyphPoly(color, st, topLeft, s, floatArrayOf(3.5f, 17f, 9f, 12.5f, 13.5f, 16f, 16.5f, 13.5f, 20.5f, 17f))
        }
        Glyph.VIDEO -> {
            glyphRRect(color, s, st, topLeft, 2.5f, 6f, 15.5f, 18f, 3f)
            glyphPoly(color, st, topLeft, s, floatArrayOf(15.5f, 10.5f, 21.5f, 7f, 21.5f, 17f, 15.5f, 13.5f), close = true)
        }
        Glyph.MUSIC -> {
            glyphCircle(color, s, st, topLeft, 6.5f, 17.5f, 2.5f)
            glyphCircle(color, s, st, topLeft, 17.5f, 15.5f, 2.5f)
            // An open path forms both stems and the top beam; the separate line adds the lower
            // beam.
            glyphPoly(color, st, topLeft, s, floatArrayOf(9f, 17.5f, 9f, 5f, 20f, 3f, 20f, 15.5f))
            glyphLine(color, weight, s, topLeft, 9f, 9f, 20f, 7f)
        }
        Glyph.DOC -> {
            // The page outline cuts the top-right corner from (14,3) to (19,8), and the next path
            // draws the fold inside that cut.
            glyphPoly(color, st, topLeft, s, floatArrayOf(6f, 3f, 14f, 3f, 19f, 8f, 19f, 21f, 6f, 21f), close = true)
            glyphPoly(color, st, topLeft, s, floatArrayOf(14f, 3f, 14f, 8f, 19f, 8f))
            glyphLine(color, weight, s, topLeft, 9f, 13f, 16f, 13f)
            glyphLine(color, weight, s, topLeft, 9f, 17f, 14f, 17f)
        }
        Glyph.QR -> {
            glyphRRect(color, s, st, topLeft, 3f, 3f, 10f, 10f, 2f)
            glyphRRect(color, s, st, topLeft, 14f, 3f, 21f, 10f, 2f)
            glyphRRect(color, s, st, topLeft, 3f, 14f, 10f, 21f, 2f)
            // fill = true switches to Fill, so the stroke is ignored and these inner squares are
            // solid.
            glyphRRect(color, s, st, topLeft, 5.6f, 5.6f, 7.4f, 7.4f, 0.4f, fill = true)
            glyphRRect(color, s, st, topLeft, 16.6f, 5.6f, 18.4f, 7.4f, 0.4f, fill = true)
            glyphRRect(color, s, st, topLeft, 5.6f, 16.6f, 7.4f, 18.4f, 0.4f, fill = true)
            // Four solid 2.5-unit blocks fill the bottom-right quadrant in place of a fourth
            // outlined square.
            glyphRRect(color, s, st, topLeft, 14f, 14f, 16.5f, 16.5f, 0.5f, fill = true)
            glyphRRect(color, s, st, topLeft, 18.5f, 14f, 21f, 16.5f, 0.5f, fill = true)
            glyphRRect(color, s, st, topLeft, 14f, 18.5f, 16.5f, 21f, 0.5f, fill = true)
            glyphRRect(color, s, st, topLeft, 18.5f, 18.5f, 21f, 21f, 0.5f, fill = true)
        }
        Glyph.FLASH -> glyphPoly(
            color, st, topLeft, s,
            floatArrayOf(13f, 2f, 4.5f, 13.5f, 11f, 13.5f, 10f, 22f, 19.5f, 9.5f, 13f, 9.5f), close = true
        )
        Glyph.BACK -> glyphPoly(color, st, topLeft, s, floatArrayOf(15f, 5f, 8f, 12f, 15f, 19f))
        Glyph.CHECK -> glyphPoly(color, st, topLeft, s, floatArrayOf(5f, 12.5f, 10f, 17.5f, 19f, 7f))
        Glyph.REFRESH -> {
            // drawArc angles run clockwise from 3 o'clock. Starting at -60 with a 300° sweep ends
            // at 240°, which leaves a 60° gap centred at the top. At 240° the arc end is (12 −
            // 3.5, 12 − 6.06) = (8.5, 5.94), the arrowhead's middle vertex.
            glyphArc(color, s, st, topLeft, 12f, 12f, 7f, -60f, 300f)
            glyphPoly(color, st, topLeft, s, floatArrayOf(6.5f, 9.4f, 8.5f, 5.94f, 4.5f, 5.94f))
        }
        Glyph.CLOSE -> {
            glyphLine(color, weight, s, topLeft, 6f, 6f, 18f, 18f)
            glyphLine(color, weight, s, topLeft, 18f, 6f, 6f, 18f)
        }
        Glyph.WIFI -> {
            // Each arc spans 225° to 315°, centred on 270°, which is straight up from the dot at
            // (12,19). The radius-12 arc peaks at y = 7.
            glyphArc(color, s, st, topLeft, 12f, 19f, 4f, 225f, 90f)
            glyphArc(color, s, st, topLeft, 12f, 19f, 8f, 225f, 90f)
            glyphArc(color, s, st, topLeft, 12f, 19f, 12f, 225f, 90f)
            glyphCircle(color, s, st, topLeft, 12f, 19f, 1.3f, fill = true)
        }
        Glyph.FOLDER -> glyphPoly(
            color, st, topLeft, s,
            floatArrayOf(3f, 6f, 9.5f, 6f, 11.5f, 8.5f, 21f, 8.5f, 21f, 19f, 3f, 19f), close = true
        )
        Glyph.PHONE -> {
            glyphRRect(color, s, st, topLeft, 6.5f, 2.5f, 17.5f, 21.5f, 3f)
            glyphLine(color, weight, s, topLeft, 10.5f, 18.2f, 13.5f, 18.2f)
        }
        Glyph.ARROW_RIGHT -> {
            glyphLine(color, weight, s, topLeft, 4f, 12f, 19f, 12f)
            glyphPoly(color, st, topLeft, s, floatArrayOf(13f, 6f, 19f, 12f, 13f, 18f))
        }
        Glyph.PLUS -> {
            glyphLine(color, weight, s, topLeft, 12f, 5f, 12f, 19f)
            glyphLine(color, weight, s, topLeft, 5f, 12f, 19f, 12f)
        }
        Glyph.SELECT_ALL -> {
            glyphRRect(color, s, st, topLeft, 3f, 3f, 21f, 21f, 5f)
            glyphPoly(color, st, topLeft, s, floatArrayOf(7.5f, 12.5f, 10.5f, 15.5f, 16.5f, 9f))
        }
    }
}

/**
 * Maps a grid point to pixels. With box (10,10) and s = 2, grid (3,11) becomes (16,32).
 */
private fun glyphPt(box: Offset, s: Float, x: Float, y: Float) = Offset(box.x + x * s, box.y + y * s)

/**
 * pts holds x,y pairs and needs an even length of at least 2: an empty array fails at pts[0], and
 * an odd length fails at pts[i + 1].
 */
private fun DrawScope.glyphPoly(color: Color, st: Stroke, box: Offset, s: Float, pts: FloatArray, close: Boolean = false, fill: Boolean = false) {
    val p = Path()
    p.moveTo(glyphPt(box, s, pts[0], pts[1]).x, glyphPt(box, s, pts[0], pts[1]).y)
    var i = 2
    while (i < pts.size) {
        val q = glyphPt(box, s, pts[i], pts[i + 1])
        p.lineTo(q.x, q.y); i += 2
    }
    // close adds the last-to-first segment; without it the shape stays an open polyline.
    if (close) p.close()
    drawPath(p, color, style = if (fill) Fill else st)
}

/**
 * Takes the raw weight and scales it by s, matching the width of the shared Stroke, with the same
 * round cap.
 */
private fun DrawScope.glyphLine(color: Color, stroke: Float, s: Float, box: Offset, x1: Float, y1: Float, x2: Float, y2: Float) =
    drawLine(color, glyphPt(box, s, x1, y1), glyphPt(box, s, x2, y2), stroke * s, StrokeCap.Round)

/**
 * Takes opposite corners (x1,y1) and (x2,y2); the size comes from their difference, so x2 and y2
 * must be the larger values. The corner radius scales with s.
 */
private fun DrawScope.glyphRRect(color: Color, s: Float, st: Stroke, box: Offset, x1: Float, y1: Float, x2: Float, y2: Float, r: Float, fill: Boolean = false) {
    val tl = glyphPt(box, s, x1, y1)
    drawRoundRect(color, tl, Size((x2 - x1) * s, (y2 - y1) * s), CornerRadius(r * s), style = if (fill) Fill else st)
}

private fun DrawScope.glyphCircle(color: Color, s: Float, st: Stroke, box: Offset, cx: Float, cy: Float, r: Float, fill: Boolean = false) =
    drawCircle(color, r * s, glyphPt(box, s, cx, cy), style = if (fill) Fill else st)

/**
 * The arc's bounding square is centred on (cx, cy) with side 2r. useCenter is false, so only the
 * curve is drawn, always stroked.
 */
private fun DrawScope.glyphArc(color: Color, s: Float, st: Stroke, box: Offset, cx: Float, cy: Float, r: Float, start: Float, sweep: Float) {
    val tl = glyphPt(box, s, cx - r, cy - r)
    drawArc(color, start, sweep, useCenter = false, tl, Size(2 * r * s, 2 * r * s), style = st)
}

@Composable
fun GlyphIcon(glyph: Glyph, color: Color, size: Dp, modifier: Modifier = Modifier, strokeWidth: Float = 2f) {
    // Inside the canvas, this.size is the pixel size of the drawing area, not the size parameter;
    // the glyph uses its smaller side, drawn from the top-left.
    Canvas(modifier.size(size)) { drawGlyph(glyph, color, Offset.Zero, this.size.minDimension, strokeWidth) }
}

/** A rounded tile tinted with [color] and a centred glyph. */
@Composable
fun GlyphBubble(glyph: Glyph, color: Color, size: Dp, modifier: Modifier = Modifier, solid: Boolean = false) {
    // The corner radius is 32% of the tile and the glyph 52%, so proportions hold at any size.
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.32f))
            .background(
                if (solid) Brush.linearGradient(listOf(color, color.copy(alpha = 0.7f)))
                else Brush.linearGradient(listOf(color.copy(alpha = 0.28f), color.copy(alpha = 0.12f)))
            ),
        contentAlignment = Alignment.Center
    ) {
        GlyphIcon(glyph, if (solid) Color.White else color, size * 0.52f)
    }
}

// ——— THE NorlaNix LOGO —————————————————————————————————————————————

/**
 * Draws the mark inside a square of [side] px around [center], scaled from a
 * 512-unit design: three gradient arcs and three gradient nodes on one ring.
 */
fun DrawScope.drawMcMark(center: Offset, side: Float, nodeScale: Float = 1f, arcProgress: Float = 1f, colors: List<Color> = Mc.logoGrad) {
    // u is pixels per design unit. At side 128, u = 0.25, which gives ring radius 42.25, band
    // width 7.5 and node radius 18.75.
    val u = side / 512f
    // The ring centre sits 18 units below center, not on it.
    val ringCenter = Offset(center.x, center.y + 18f * u)
    val radius = 169f * u
    val bandW = 30f * u
    // One diagonal gradient spans the whole square and is shared by arcs and nodes, so colour
    // flows continuously across the mark.
    val band = Brush.linearGradient(colors, center.copy(x = center.x - side / 2f, y = center.y - side / 2f), center.copy(x = center.x + side / 2f, y = center.y + side / 2f))

    // three arcs of up to 40° on the ring, centred on -30 / 90 / 210 degrees
    if (arcProgress > 0f) {
        // arcProgress at or below 0 skips the arcs entirely.
        val arcAngles = floatArrayOf(-30f, 90f, 210f)
        // Each arc grows evenly around its centre angle. At progress 1 the arc at -30° runs from
        // -50° to -10°; at 0.5 it spans 20°.
        val span = 40f * arcProgress
        for (degrees in arcAngles) {
            drawArc(
                brush = band,
                startAngle = degrees - span / 2f,
                sweepAngle = span,
                useCenter = false,
                topLeft = Offset(ringCenter.x - radius, ringCenter.y - radius),
                size = Size(2 * radius, 2 * radius),
                style = Stroke(bandW, cap = StrokeCap.Round)
            )
        }
    }
    // three nodes on the ring at -90 / 30 / 150 degrees
    if (nodeScale > 0f) {
        // Nodes sit 60° from the neighbouring arc centres: -90° is straight up, because screen y
        // grows downward.
        val nodeAngles = floatArrayOf(-90f, 30f, 150f)
        for (degrees in nodeAngles) {
            // cos and sin take radians. For side 512 and center (256,256), the ring centre is
            // (256,274) and the -90° node is at (256,105).
            val angle = Math.toRadians(degrees.toDouble())
            val nx = ringCenter.x + radius * cos(angle).toFloat()
            val ny = ringCenter.y + radius * sin(angle).toFloat()
            // Node radius scales linearly with nodeScale, and at or below 0 the nodes are skipped.
            drawCircle(
                band, radius = 75f * u * nodeScale,
                center = Offset(nx, ny)
            )
        }
    }
}

/** The full logo: mark + "mc" wordmark, with an optional glow. */
@Composable
fun McLogo(
    size: Dp,
    modifier: Modifier = Modifier,
    nodeScale: Float = 1f,
    arcProgress: Float = 1f,
    textAlpha: Float = 1f,
    glow: Boolean = true
) {
    val density = LocalDensity.current
    // Converting through the current density sizes the wordmark at 33% of the logo's Dp size, so
    // text scales with the mark.
    val fontSize = with(density) { (size * 0.33f).toSp() }
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The glow's alpha follows nodeScale clamped to 0..1, so it grows with the nodes and
            // never exceeds 0.35.
            if (glow) {
                // soft sky-blue radial glow behind the mark
                drawCircle(
                    Brush.radialGradient(
                        listOf(Mc.sky.copy(alpha = 0.35f * nodeScale.coerceIn(0f, 1f)), Color.Transparent),
                        center, this.size.minDimension * 0.75f
                    ),
                    this.size.minDimension * 0.75f, center
                )
            }
            // center and this.size belong to the canvas, so the mark fills the smaller side of the
            // box.
            drawMcMark(center, this.size.minDimension, nodeScale = nodeScale, arcProgress = arcProgress)
        }
        // lower-case "mc" wordmark, faded by textAlpha
        Text(
            text = "mc",
            modifier = Modifier
                .offset(y = -size * 0.02f)
                .graphicsLayer { alpha = textAlpha },
            style = TextStyle(
                brush = Brush.verticalGradient(listOf(Color.White, Mc.sky)),
                fontSize = fontSize,
                fontWeight = FontWeight.Black,
                letterSpacing = (-0.5).sp
            )
        )
    }
}
