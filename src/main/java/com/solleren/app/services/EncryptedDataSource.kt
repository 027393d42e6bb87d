/*
 * Feeds Media3 plaintext from an AES/CBC encrypted file by decrypting it on the fly through a
 * CipherInputStream. open builds the cipher and wraps the file. It reaches the requested position
 * by decrypting and discarding bytes from the start, and sets the byte budget. read serves bytes
 * within that budget, and close releases the stream and ends the transfer. The opened, inputStream
 * and bytesRemaining fields carry state between these calls, so open must come before read.
 */
package com.solleren.app.services

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import java.io.File
import java.io.FileInputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 加密数据源，解密视频文件
 */
class EncryptedDataSource(private val encryptedFile: File) : androidx.media3.datasource.BaseDataSource(true) {
    /**
     * This flag makes a repeated open keep the current stream, and makes close act only once per
     * successful open.
     */
    private var opened = false
    private var inputStream: javax.crypto.CipherInputStream? = null
    /**
     * Holds either the bytes still allowed or C.LENGTH_UNSET, which means read until the stream
     * ends.
     */
    private var bytesRemaining: Long = 0L

    override fun open(dataSpec: DataSpec): Long {
        if (opened) {
            return bytesRemaining
        }

        try {
            // 使用相同的密钥初始化密码器
            val keyBytes = "DOWNLOAD_KEY_PLACEHOLDER".toByteArray()
            // copyOf truncates to 32 bytes or pads with zeros, so the key always has the AES-256
            // length.
            val key = keyBytes.copyOf(32) // 确保密钥长度为32字节
            val iv = ByteArray(16) // 初始化向量全0

            // PKCS5 padding is stripped from the final block, so plaintext offsets match those of
            // the unencrypted file.
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKey = javax.crypto.spec.SecretKeySpec(key, "AES")
            val ivSpec = javax.crypto.spec.IvParameterSpec(iv)
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, ivSpec)

            val fileInputStream = FileInputStream(encryptedFile)
            inputStream = javax.crypto.CipherInputStream(fileInputStream, cipher)

            // 处理seek：CipherInputStream.skip 只跳过已缓冲的字节，因此读取并丢弃
            if (dataSpec.position > 0) {
                // Seeking costs time proportional to the position; position 20000 reads 8192, 8192
                // and then 3616 bytes. If the file ends first, the loop stops and later reads
                // report end of input.
                var toSkip = dataSpec.position
                val skipBuffer = ByteArray(8192)
                while (toSkip > 0) {
                    val skipped = inputStream?.read(skipBuffer, 0, minOf(toSkip, skipBuffer.size.toLong()).toInt()) ?: -1
                    if (skipped == -1) break
                    toSkip -= skipped
                }
            }

            bytesRemaining = if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
                dataSpec.length
            } else {
                C.LENGTH_UNSET.toLong()
            }

            opened = true
            // transferStarted runs only after setup succeeds, which pairs it with the
            // transferEnded call in close.
            transferStarted(dataSpec)
            return bytesRemaining
        } catch (e: Exception) {
            // On failure the stream is closed and cleared, opened stays false, and the exception
            // reaches the player.
            e.printStackTrace()
            try {
                inputStream?.close()
            } catch (ignored: Exception) {
            }
            inputStream = null
            throw e
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Media3 expects 0, not end of input, for a zero-length request.
        if (length == 0) {
            return 0
        }
        if (bytesRemaining == 0L) {
            return C.RESULT_END_OF_INPUT
        }

        val bytesToRead = if (bytesRemaining != C.LENGTH_UNSET.toLong()) {
            minOf(length.toLong(), bytesRemaining).toInt()
        } else {
            length
        }

        // A read without an open stream is treated as end of input.
        val bytesRead = inputStream?.read(buffer, offset, bytesToRead) ?: C.RESULT_END_OF_INPUT
        if (bytesRead == C.RESULT_END_OF_INPUT) {
            return C.RESULT_END_OF_INPUT
        }

        if (bytesRemaining != C.LENGTH_UNSET.toLong()) {
            // With 10000 remaining, a read of 8192 leaves 1808, and the next request is clamped to
            // 1808.
            bytesRemaining -= bytesRead
        }

        bytesTransferred(bytesRead)
        return bytesRead
    }

    override fun getUri(): Uri? {
        return Uri.fromFile(encryptedFile)
    }

    override fun close() {
        if (opened) {
            opened = false
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                inputStream = null
                transferEnded()
            }
        }
    }
}
