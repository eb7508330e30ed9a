/*
 * Streams a file into OkHttp's sink in 8 KB chunks and turns the bytes written into a whole
 * percentage. Each change, then a final finish or error, is posted to the callbacks through a
 * main-looper Handler. callbacks is read only when each posted call runs, so with none set the
 * calls do nothing.
 */
package com.prilavia.myschoolrteacher.utils

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * A file upload body that reports, on the main thread, the percentage written so far.
 */
class ProgressRequestBody(private val file: File, private val extension: String) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    private var callbacks: UploadCallbacks? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setUploadCallbacks(callbacks: UploadCallbacks) {
        this.callbacks = callbacks
    }

    override fun contentType(): MediaType? =
        (URLConnection.guessContentTypeFromName("file.$extension") ?: "application/octet-stream").toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var written = 0L
        var reported = -1
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    written += read
                    // Integer division floors the result, so 8192 of 20000 bytes gives 40. An
                    // empty file reports 100 instead of dividing by zero.
                    val percentage = if (total == 0L) 100 else (written * 100 / total).toInt()
                    // Posts once per distinct percentage rather than once per chunk.
                    if (percentage != reported) {
                        reported = percentage
                        handler.post { callbacks?.onProgressUpdate(percentage) }
                    }
                }
            }
            // Covers an empty file, whose loop never writes, so 100 is reported before onFinish.
            if (reported != 100) handler.post { callbacks?.onProgressUpdate(100) }
        } catch (e: IOException) {
            handler.post { callbacks?.onError() }
            // Rethrown so OkHttp still fails the call; onFinish is skipped on this path.
            throw e
        }
        handler.post { callbacks?.onFinish() }
    }
}
