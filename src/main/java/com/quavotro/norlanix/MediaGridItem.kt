/*
 * Draws one square tile of a media grid: the item's thumbnail, a springy shrink with tint and
 * gradient border when selected, a size badge for videos, and a check badge. Selection is read
 * from the selected map by item key, and a tap only calls onToggle, so the caller must update that
 * map for the tile to recompose with its new state.
 */
package com.quavotro.norlanix

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MediaGridItem(
    scope: LazyGridItemScope,
    index: Int,
    items: List<ShareItem>,
    selected: Map<String, ShareItem>,
    onToggle: (ShareItem) -> Unit,
) {
    // index must be valid for items, or this throws; the grid is expected to pass its own item
    // index.
    val item = items[index]
    // Selection is matched by key, not by object equality, so a rebuilt ShareItem with the same
    // key stays selected.
    val isSel = item.key in selected
    // Selected tiles shrink to 0.86 of full size; a damping ratio of 0.5 makes the spring
    // overshoot slightly before settling.
    val scale = animateFloatAsState(
        targetValue = if (isSel) 0.86f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 500f),
        label = "tile",
    )
    // clip comes before background and clickable so both the tint and the touch ripple follow the
    // 14dp rounded corners.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(14.dp))
            .background(if (isSel) Mc.sky.copy(alpha = 0.18f) else Color.Transparent)
            .clickable(onClick = ToggleItemAction(onToggle, item)),
        contentAlignment = Alignment.TopStart,
    ) {
        // graphicsLayer scales only the drawing, not the layout, so a 100dp tile shows an 86dp
        // thumbnail with a 7dp tinted margin on each side when selected.
        Thumb(
            item = item,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(ScaleGraphicsLayer(scale))
                .clip(RoundedCornerShape(12.dp)),
        )
        if (item.kind == ItemKind.VIDEO) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp)
                    .clip(CircleShape)
                    .background(Color(0x99000000))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlyphIcon(Glyph.VIDEO, Color.White, 11.dp)
                Spacer(Modifier.width(4.dp))
                // The badge shows the file size, not a duration.
                Text(MediaLibrary.formatSize(item.size), color = Color.White, fontSize = 10.sp)
            }
        }
        // The border overlay uses the same 14dp radius as the tile clip, so it traces the tile
        // edge rather than the shrunken thumbnail.
        if (isSel) {
            Box(
                Modifier
                    .fillMaxSize()
                    .border(2.dp, Brush.linearGradient(Mc.sendGrad), RoundedCornerShape(14.dp))
            )
        }
        // Declared last so it draws above the thumbnail and border.
        CheckBadge(checked = isSel, modifier = Modifier.align(Alignment.TopEnd).padding(7.dp))
    }
}
