package com.prilavia.myschoolrteacher.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object FileInformation {

    /**
     * A real file path for a file or content uri: the file's own path when the provider tells it,
     * else a copy of the content in the cache directory. Null when nothing can be read.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && it.moveToFirst()) {
                    val path = it.getString(column)
                    if (path != null && File(path).isFile) return path
                }
            }
        } catch (e: Exception) {
        }
        return try {
            copy(context.contentResolver, uri, context.cacheDir).path
        } catch (e: Exception) {
            null
        }
    }

    /** Copies the uri's content into dir under its display name (or last path segment). */
    fun copy(resolver: ContentResolver, uri: Uri, dir: File): File {
        var name: String? = null
        try {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                val column = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (column >= 0 && it.moveToFirst()) name = it.getString(column)
            }
        } catch (e: Exception) {
        }
        val file = File(dir, File(name ?: uri.lastPathSegment ?: "file").name)
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}
