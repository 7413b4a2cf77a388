/*
 * Draws one lazy-list row for the ShareItem at a given index. The row is a rounded card that is
 * tinted and outlined when the item's key is in the selected map. Tapping anywhere on the row
 * calls onToggle with that item. The row never changes the selection itself, so the caller must
 * update the map and recompose before the new state shows.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List row for a file: thumbnail, name and size, with a badge showing whether it is selected.
class FileListItemContent(
    private val items: List<ShareItem>,
    private val selected: Map<String, *>,
    private val onToggle: (ShareItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside it throws before anything is drawn.
        val item = items[index]
        // Only the key's presence counts and the map's values are ignored, so a key mapped to null
        // still shows as selected.
        val isSelected = selected.containsKey(item.key)
        // Clip comes before background and clickable so the tint and ripple follow the 18dp
        // corners. Padding comes last so the touch area includes the padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(if (isSelected) Mc.sky.copy(alpha = 0.14f) else Mc.glass)
                .border(1.dp, if (isSelected) Mc.sky.copy(alpha = 0.6f) else Mc.stroke, RoundedCornerShape(18.dp))
                .clickable(onClick = FileListToggle(onToggle, item))
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Thumb(item, Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)))
            Spacer(Modifier.width(12.dp))
            // The weight takes the width left beside the thumb and badge, so long names are cut
            // with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.name, color = Mc.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(MediaLibrary.formatSize(item.size), color = Mc.textFaint, fontSize = 12.sp)
            }
            CheckBadge(isSelected)
        }
    }
}
