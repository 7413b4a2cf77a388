/*
 * SENDING: starts FileSender.send with the selection and the scanned session on entering, shows
 * the TransferUi that its events make (ring, bar, file, bytes, speed, elapsed time), one row per
 * item, a cancel button while busy and a way back home once done or failed.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SendingScreen(
    items: List<ShareItem>,
    session: SessionInfo,
    transfer: TransferUi,
    onEvent: (TransferEvent) -> Unit,
    onHome: () -> Unit,
) {
    val context = LocalContext.current
    val job = remember { FileSender.send(context, items, session, onEvent) }
    DisposableEffect(job) { onDispose { job.cancel() } }
    val done = transfer.phase == Phase.DONE
    val failed = transfer.phase == Phase.FAILED

    Column(Modifier.fillMaxSize()) {
        Header(if (done) "Enviado" else "Enviando", onBack = { if (transfer.busy) job.cancel() else onHome() })
        Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.Center) {
            ProgressRing(transfer.overall, Modifier.size(180.dp), spinning = transfer.phase == Phase.CONNECTING)
            Text("${(transfer.overall * 100).toInt()}%", color = Mc.text, fontSize = 34.sp, fontWeight = FontWeight.Black)
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            when (transfer.phase) {
                Phase.IDLE, Phase.CONNECTING -> Text("Conectando…", color = Mc.textDim, fontSize = 15.sp)
                Phase.RUNNING -> Text(
                    "${transfer.fileName} (${transfer.fileIndex}/${transfer.fileCount})",
                    color = Mc.text, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Phase.DONE -> Text(
                    "¡Listo! ${transfer.fileCount} archivos enviados en ${formatDuration(transfer.elapsedMs)}",
                    color = Mc.mint, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                Phase.FAILED -> Text(transfer.message, color = Mc.red, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(10.dp))
            LinearGlow(transfer.overall, Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth()) {
                Text(
                    "${MediaLibrary.formatSize(transfer.bytesDone)} de ${MediaLibrary.formatSize(items.sumOf { it.size })}",
                    Modifier.weight(1f), color = Mc.textDim, fontSize = 13.sp,
                )
                Text(formatSpeed(transfer.bytesPerSecond), color = Mc.textDim, fontSize = 13.sp)
            }
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val content = SendingItemContent(items, done, transfer, failed)
            items(
                items.size,
                key = SendingItemKey({ index, item -> "$index:${item.key}" }, items),
                contentType = SendingNoType(items),
            ) { content(this, it) }
        }
        Box(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp), contentAlignment = Alignment.Center) {
            if (transfer.busy) {
                GlassButton("Cancelar", glyph = Glyph.CLOSE, color = Mc.red, onClick = { job.cancel() })
            } else {
                GradientButton("Volver al inicio", Modifier.fillMaxWidth(), glyph = Glyph.ARROW_RIGHT, onClick = onHome)
            }
        }
    }
}

/** One item of the send: thumb, name, size, its own progress (-1 waits), done check or interrupted mark. */
@Composable
internal fun SendingRow(item: ShareItem, fraction: Float, interrupted: Boolean) {
    Row(
        Modifier.fillMaxWidth().glass(RoundedCornerShape(18.dp)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Thumb(item, Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = Mc.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(MediaLibrary.formatSize(item.size), color = Mc.textFaint, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            if (fraction < 0f) PulsingDots(Mc.textFaint) else LinearGlow(fraction, Modifier.fillMaxWidth())
        }
        Spacer(Modifier.width(12.dp))
        when {
            interrupted -> GlyphIcon(Glyph.CLOSE, Mc.red, 22.dp)
            else -> PopIn(fraction >= 1f) { CheckBadge(true) }
        }
    }
}
