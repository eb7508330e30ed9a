package com.prilavia.myschoolrteacher.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Base64
import com.prilavia.myschoolrteacher.BuildConfig
import java.io.File
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Utils {

    /**
     * Reads the school's QR code: Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding
     * cipher text of the QrHelper JSON, under the key SHA-256(BuildConfig.QR_KEY).
     * Returns the JSON, or null when the text is no such code.
     */
    fun decrypt(text: String): String? {
        return try {
            val bytes = Base64.decode(text.trim(), Base64.DEFAULT)
            val key = MessageDigest.getInstance("SHA-256").digest(BuildConfig.QR_KEY.toByteArray(Charsets.UTF_8))
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The file behind a picked path: the path itself when it is a file, else (a content or file
     * uri) its content copied into the temporary directory. Null when it cannot be read.
     */
    fun getFile(path: String, contentResolver: ContentResolver): File? {
        val file = File(path)
        if (file.isFile) return file
        return try {
            FileInformation.copy(contentResolver, Uri.parse(path), File(System.getProperty("java.io.tmpdir")!!))
        } catch (e: Exception) {
            null
        }
    }
}
