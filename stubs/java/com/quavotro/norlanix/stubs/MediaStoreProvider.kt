/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have.
 * Rows live in an in-memory SQLite table and each item's bytes in a real file under the app's
 * files dir: query of a collection (images, video, audio, downloads, or file for all of them) with
 * projection, selection, arguments and sort order; insert, update and delete; openFile for reading
 * and writing; openTypedAssetFile for image thumbnails. Pending rows are left out of collection
 * queries, as MediaStore does for other apps. Tests and the launcher register it with
 * Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY).
 */
package com.quavotro.norlanix.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private lateinit var root: File

    override fun onCreate(): Boolean {
        root = File(context!!.filesDir, "media")
        // Rows live in a database made with a null path, so they last only as long as this
        // provider, unlike MediaStore, which keeps its index across process restarts; the item
        // files under root stay on disk.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT NOT NULL, " +
                "_display_name TEXT, _size INTEGER NOT NULL DEFAULT 0, mime_type TEXT, date_added INTEGER, " +
                "relative_path TEXT, is_pending INTEGER NOT NULL DEFAULT 0, is_music INTEGER NOT NULL DEFAULT 0, _data TEXT)"
        )
        return true
    }

    /** content://media/VOLUME/COLLECTION[/ID]: the collection ("images/media", "downloads", "file", ...) and the id. */
    private fun parse(uri: Uri): Pair<String, Long?> {
        // The first path segment, the volume, is dropped, so every volume name reads and writes
        // the same rows, unlike MediaStore, where the internal and external volumes hold separate
        // items.
        val rest = uri.pathSegments.drop(1)
        val id = rest.lastOrNull()?.toLongOrNull()
        return (if (id != null) rest.dropLast(1) else rest).joinToString("/") to id
    }

    private fun where(uri: Uri, selection: String?, args: Array<out String>?, hidePending: Boolean): Pair<String, Array<String>> {
        val (collection, id) = parse(uri)
        val clauses = mutableListOf<String>()
        val values = mutableListOf<String>()
        if (collection != "file") { clauses += "collection = ?"; values += collection }
        if (id != null) { clauses += "_id = ?"; values += id.toString() } else if (hidePending) clauses += "is_pending = 0"
        if (selection != null) { clauses += "($selection)"; values += args.orEmpty() }
        return clauses.joinToString(" AND ").ifEmpty { "1" } to values.toTypedArray()
    }

    /** The size column follows the file, as MediaStore's scan does once a file is written. */
    private fun syncSizes() {
        db.rawQuery("SELECT _id, _data FROM files", null).use { c ->
            while (c.moveToNext()) {
                val length = File(c.getString(1) ?: continue).length()
                db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", arrayOf<Any>(length, c.getLong(0)))
            }
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        syncSizes()
        val (clause, args) = where(uri, selection, selectionArgs, hidePending = true)
        return db.query("files", projection?.let { arrayOf(*it) }, clause, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (collection, _) = parse(uri)
        val row = ContentValues(values ?: ContentValues())
        val dir = File(root, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: collection).apply { mkdirs() }
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "file"
        val base = name.substringBeforeLast('.')
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, "$base (${n++})${name.removePrefix(base)}")
        file.createNewFile()
        row.put("collection", collection)
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        row.put(MediaStore.MediaColumns.DATA, file.path)
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()))
        }
        val id = db.insertOrThrow("files", null, row)
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Only the row changes: unlike MediaStore, which moves the file when DISPLAY_NAME or
     * RELATIVE_PATH is updated, the _data path and the file stay where insert put them.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (clause, args) = where(uri, selection, selectionArgs, hidePending = false)
        return db.update("files", values, clause, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (clause, args) = where(uri, selection, selectionArgs, hidePending = false)
        db.query("files", arrayOf(MediaStore.MediaColumns.DATA), clause, args, null, null, null).use { c ->
            while (c.moveToNext()) c.getString(0)?.let { File(it).delete() }
        }
        return db.delete("files", clause, args)
    }

    private fun <T> row(uri: Uri, column: String, read: (Cursor) -> T): T {
        val (clause, args) = where(uri, null, null, hidePending = false)
        db.query("files", arrayOf(column), clause, args, null, null, null).use { c ->
            if (parse(uri).second == null || !c.moveToFirst()) throw FileNotFoundException("No item at $uri")
            return read(c)
        }
    }

    override fun getType(uri: Uri): String? {
        val (collection, id) = parse(uri)
        if (id == null) return "vnd.android.cursor.dir/$collection"
        return runCatching { row(uri, MediaStore.MediaColumns.MIME_TYPE) { it.getString(0) } }.getOrNull()
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(row(uri, MediaStore.MediaColumns.DATA) { it.getString(0) }), ParcelFileDescriptor.parseMode(mode))

    /** A thumbnail no larger than the requested EXTRA_SIZE, for image rows. */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? {
        @Suppress("DEPRECATION")
        val size = opts?.getParcelable<Point>("android.content.extra.SIZE") ?: return super.openTypedAssetFile(uri, mimeTypeFilter, opts)
        val path = row(uri, MediaStore.MediaColumns.DATA) { it.getString(0) }
        val source = BitmapFactory.decodeFile(path) ?: throw FileNotFoundException("No thumbnail for $uri")
        val scale = minOf(1f, size.x.toFloat() / source.width, size.y.toFloat() / source.height)
        val thumb = Bitmap.createScaledBitmap(source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true)
        val out = File.createTempFile("thumb", ".png", context!!.cacheDir)
        out.outputStream().use { thumb.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AssetFileDescriptor(ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY), 0, out.length())
    }
}
