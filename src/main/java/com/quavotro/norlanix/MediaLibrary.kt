/*
 * Builds ShareItem lists from three sources: installed app packages, MediaStore collections, and
 * URIs the user picked. It also loads small preview bitmaps for those items. The MediaStore
 * loaders all go through the private query helper, which returns rows newest first as content
 * URIs. Every loader catches exceptions and returns an empty or partial list instead of throwing.
 */
package com.quavotro.norlanix

import android.content.ContentUris
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Size
import android.webkit.MimeTypeMap
import androidx.core.graphics.drawable.toBitmap
import java.io.File
import java.util.Locale

/** Catálogo de medios + helpers de archivos externos. */
object MediaLibrary {

    /**
     * The extension is the text after the last dot, lowercased, so "Report.PDF" looks up "pdf". A
     * name with no dot, or an extension MimeTypeMap does not know, falls back to
     * application/octet-stream.
     */
    fun mimeFor(name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: "application/octet-stream"
    }

    /**
     * Badge text is at most four upper-case characters of the last extension. For example,
     * "photo.jpeg" gives "JPEG", "a.tar.gz" gives "GZ", and a name with no dot gives "".
     */
    fun extOf(name: String): String = name.substringAfterLast('.', "").uppercase().take(4)

    /**
     * Uses 1024-based units and Locale.US, so the decimal mark is always a dot. KB shows no
     * decimals, MB shows one and GB shows two; for example, 1,572,864 bytes gives "1.5 MB".
     */
    fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.0f KB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024))
    }

    // ---- Apps instaladas (APKs) ----
    fun loadApps(context: Context): List<ShareItem> {
        val pm = context.packageManager
        // Any exception while listing packages yields an empty list, and results are sorted by
        // lowercased name so case does not affect order.
        return try {
            pm.getInstalledApplications(0)
                // De las apps del sistema solo se incluyen las actualizadas.
                .filter { ai ->
                    val system = ai.flags and ApplicationInfo.FLAG_SYSTEM != 0
                    val updated = ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
                    // The app's own package is dropped as well, so it never lists itself.
                    !(system && !updated) && ai.packageName != context.packageName
                }
                .mapNotNull { ai ->
                    val file = File(ai.sourceDir)
                    // Entries whose base APK at sourceDir cannot be read are skipped one by one
                    // instead of failing the whole list.
                    if (!file.canRead()) return@mapNotNull null
                    val label = pm.getApplicationLabel(ai).toString()
                    // The URI and size refer only to the base APK file, and the label plus ".apk"
                    // becomes the shared file name.
                    ShareItem(
                        name = "$label.apk",
                        size = file.length(),
                        uri = Uri.fromFile(file),
                        kind = ItemKind.APP,
                        mime = "application/vnd.android.package-archive",
                        packageName = ai.packageName,
                    )
                }
                .sortedBy { it.name.lowercase() }
        } catch (e: Exception) { emptyList() }
    }

    // ---- Catálogo ----
    fun loadImages(context: Context): List<ShareItem> =
        query(
            context,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ItemKind.IMAGE,
            selection = null,
            selectionArgs = null
        )

    fun loadVideos(context: Context): List<ShareItem> =
        query(
            context,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ItemKind.VIDEO,
            selection = null,
            selectionArgs = null
        )

    fun loadAudio(context: Context): List<ShareItem> =
        query(
            context,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            ItemKind.AUDIO,
            selection = "${MediaStore.Audio.Media.IS_MUSIC} != 0 OR " +
                "${MediaStore.Files.FileColumns.MIME_TYPE} LIKE 'audio/%'",
            selectionArgs = null
        )

    /**
     * Only rows whose MIME type exactly matches an entry in DOC_MIMES are returned. One "?" is
     * generated per entry so the types go in as bound arguments; the 11 entries give "IN
     * (?,?,?,?,?,?,?,?,?,?,?)".
     */
    fun loadDocuments(context: Context): List<ShareItem> {
        val placeholders = DOC_MIMES.joinToString(",") { "?" }
        return query(
            context,
            MediaStore.Files.getContentUri("external"),
            ItemKind.DOCUMENT,
            selection = "${MediaStore.Files.FileColumns.MIME_TYPE} IN ($placeholders)",
            selectionArgs = DOC_MIMES
        )
    }

    // PDF, Word, Excel, PowerPoint, texto, etc.
    private val DOC_MIMES = arrayOf(
        "application/pdf",
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "text/plain",
        "text/csv",
        "application/rtf",
        "application/zip",
    )

    /**
     * Reads only id, name, size and MIME type, sorted by DATE_ADDED descending, and appends each
     * row id to the collection URI to make the item URI.
     */
    private fun query(
        context: Context,
        collection: Uri,
        kind: ItemKind,
        selection: String?,
        selectionArgs: Array<String>?
    ): List<ShareItem> {
        val out = ArrayList<ShareItem>()
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
        )
        // If an exception happens partway through, the rows already added to out are still
        // returned.
        try {
            val cursor = context.contentResolver.query(
                collection, projection, selection, selectionArgs,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            ) ?: return out
            cursor.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                // A missing column throws here, and the outer catch turns that into an empty
                // result.
                val nameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val sizeCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val mimeCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                while (c.moveToNext()) {
                    val name = c.getString(nameCol) ?: continue
                    val size = c.getLong(sizeCol)
                    // Rows with no name, or with a size of zero or less, are left out.
                    if (size <= 0) continue
                    val uri = ContentUris.withAppendedId(collection, c.getLong(idCol))
                    val mime = c.getString(mimeCol) ?: mimeFor(name)
                    out += ShareItem(name, size, uri, kind, mime)
                }
            }
        } catch (_: Exception) { /* dejar lo que haya */ }
        return out
    }

    // ---- Archivos elegidos ----
    fun fromPicked(context: Context, uris: List<Uri>): List<ShareItem> =
        uris.mapNotNull { uri ->
            try {
                // These defaults are used when the provider gives no name or size; -1 marks the
                // size as unknown.
                var name = "archivo"
                var size = -1L
                context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val si = c.getColumnIndex(OpenableColumns.SIZE)
                        if (ni >= 0) name = c.getString(ni) ?: name
                        // A null SIZE value keeps the size unknown instead of reading it as 0.
                        if (si >= 0 && !c.isNull(si)) size = c.getLong(si)
                    }
                }
                // With no size from the provider, the length of an opened asset descriptor is
                // used, and a URI that cannot be opened is dropped.
                if (size < 0) {
                    context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                        size = afd.length
                    } ?: return@mapNotNull null
                }
                // The provider's type is tried first. If it has none, the type is guessed from the
                // name; the default "archivo" has no extension, so it becomes octet-stream and
                // then DOCUMENT.
                val mime = context.contentResolver.getType(uri) ?: mimeFor(name)
                val kind = when {
                    mime.startsWith("image/") -> ItemKind.IMAGE
                    mime.startsWith("video/") -> ItemKind.VIDEO
                    mime.startsWith("audio/") -> ItemKind.AUDIO
                    mime == "application/vnd.android.package-archive" -> ItemKind.APP
                    else -> ItemKind.DOCUMENT
                }
                ShareItem(name, size, uri, kind, mime)
            } catch (e: Exception) {
                // A failure drops only this URI, and the other picked URIs still convert.
                null
            }
        }

    // ---- Miniatura ----
    fun thumbnail(context: Context, item: ShareItem): Bitmap? = try {
        // Images, videos and audio ask the resolver for a 256x256 thumbnail, and apps render their
        // package icon at 144x144. Every other kind, and any exception, returns null.
        when (item.kind) {
            ItemKind.IMAGE, ItemKind.VIDEO, ItemKind.AUDIO ->
                context.contentResolver.loadThumbnail(item.uri, Size(256, 256), null)
            ItemKind.APP ->
                item.packageName?.let {
                    // A null packageName gives null instead of an icon.
                    context.packageManager.getApplicationIcon(it).toBitmap(144, 144)
                }
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
