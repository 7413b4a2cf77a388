/*
 * Draws one lazy-grid cell for the share item at a given index of the list passed in at
 * construction. The item's key is looked up in the selected map, and that one flag drives the
 * scale, tint, border and check badge. A tap only hands the item to onToggle, so the cell changes
 * only once the selected map it reads gains or drops that key.
 */
package com.quavotro.norlanix

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One cell of the apps grid: icon with selection badge, app name and size; tapping toggles the selection.
class AppsGridItemContent(private val items: List<ShareItem>, private val selected: Map<String, ShareItem>, private val onToggle: (ShareItem) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        scope.run {
            // index must lie inside items or this throws, so the grid's item count should equal
            // items.size.
            val item = items[index]
            // Selection is matched by key, so two items that share a key always show the same
            // state.
            val isSelected = selected.containsKey(item.key)
            // Selected cells shrink to 92%; a damping ratio of 0.5 is underdamped, so the spring
            // overshoots a little before settling, both on select and deselect.
            val scale by animateFloatAsState(
                targetValue = if (isSelected) 0.92f else 1f,
                animationSpec = spring(dampingRatio = 0.5f, stiffness = 500f),
                label = "app"
            )
            // Order matters: clip comes before background and border so both follow the rounded
            // corners, and clickable comes before padding so the padded area also takes taps.
            Column(
                modifier = Modifier
                    .graphicsLayer { scaleX = scale; scaleY = scale }
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (isSelected) Mc.violet.copy(alpha = 0.22f) else Mc.glass)
                    .border(1.dp, if (isSelected) Mc.violet.copy(alpha = 0.8f) else Mc.stroke, RoundedCornerShape(18.dp))
                    .clickable { onToggle(item) }
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier.size(52.dp)) {
                    Thumb(item, Modifier.fillMaxSize(), ContentScale.Fit)
                    // The offset pushes the badge 6dp right and 4dp up, past the 52dp box's
                    // top-right corner.
                    CheckBadge(
                        isSelected,
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset(6.dp, (-4).dp),
                        20.dp
                    )
                }
                Spacer(Modifier.height(6.dp))
                // removeSuffix is case-sensitive: "Maps.apk" shows "Maps", but "Maps.APK" stays as
                // it is.
                Text(
                    item.name.removeSuffix(".apk"),
                    color = Mc.text, fontSize = 11.sp, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center
                )
                Text(MediaLibrary.formatSize(item.size), color = Mc.textFaint, fontSize = 9.sp)
            }
        }
    }
}
