/*
 * Downloads an HLS stream into a local directory and returns the path of a local playlist for it.
 * downloadHls fetches the playlist and resolves its segment URIs. If the first entry is itself a
 * playlist, it follows that one level. It then fetches each segment in order, decrypting with
 * AES-CBC when a key tag is present, and writes segment_N.ts files plus an index.m3u8 that lists
 * them. Segment files already in the directory are counted instead of fetched, so calling again
 * with the same outputDir resumes. Progress reports a total of 0 until a size estimate exists
 * after the fifth segment, and pausing is done by throwing an exception once that estimate exists.
 */
package com.solleren.app.services

import android.util.Log
import com.solleren.app.config.AppConfig
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds no state besides the injected client, so each downloadHls call is independent and shares
 * only the directory it is given.
 */
class HlsDownloader(private val client: OkHttpClient) {
    
    companion object {
        private const val TAG = "HlsDownloader"
    }

    /**
     * Runs on Dispatchers.IO and returns the absolute path of outputDir/index.m3u8. onProgress
     * receives (bytes so far, estimated total). shouldPause is polled only from the sixth segment
     * on. Every error and every pause ends the call by throwing.
     */
    suspend fun downloadHls(
        m3u8Url: String,
        outputDir: File,
        taskId: Int? = null,
        downloadManager: Any? = null,
        onProgress: (Long, Long) -> Unit,
        shouldPause: () -> Boolean = { false },
        onPauseAfterSizeCalculation: (suspend (Long) -> Boolean) = { false }
    ): String = withContext(Dispatchers.IO) {
        Log.d(TAG, "开始下载 HLS 视频: $m3u8Url")

        // 创建输出目录
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        // 下载 m3u8 文件
        var m3u8Content = downloadM3u8(m3u8Url)
        Log.d(TAG, "m3u8 内容长度: ${m3u8Content.length}")
        Log.d(TAG, "m3u8 内容预览:\n${m3u8Content.take(500)}")

        // 解析分片 URL
        var segmentUrls = parseM3u8(m3u8Content, m3u8Url)
        // Tracks which playlist's content is in use, so a relative key URI resolves against the
        // variant playlist rather than the master when nesting is followed.
        var playlistUrl = m3u8Url
        Log.d(TAG, "解析到 ${segmentUrls.size} 个 URL")

        if (segmentUrls.isEmpty()) {
            throw Exception("m3u8 文件中没有找到视频片段")
        }

        // 检查是否是嵌套的 m3u8
        // 如果第一个 URL 是 .m3u8，说明这是主播放列表，需要递归下载
        if (segmentUrls.isNotEmpty() && segmentUrls[0].endsWith(".m3u8")) {
            // Only the first entry is tested, and only one level is followed. The other variant
            // entries in the master list are dropped.
            Log.d(TAG, "检测到嵌套 m3u8，递归下载: ${segmentUrls[0]}")
            
            // 下载子 m3u8 文件
            playlistUrl = segmentUrls[0]
            m3u8Content = downloadM3u8(segmentUrls[0])
            Log.d(TAG, "嵌套 m3u8 内容预览:\n${m3u8Content.take(500)}")
            
            // 从子 m3u8 解析分片信息
            segmentUrls = parseM3u8(m3u8Content, segmentUrls[0])
            Log.d(TAG, "从嵌套 m3u8 解析到 ${segmentUrls.size} 个 ts 片段")
        }

        // Durations come from the playlist whose URIs are being downloaded. Duration i pairs with
        // segment i when each URI line is preceded by one EXTINF line.
        val segmentDurations = parseSegmentDurations(m3u8Content)

        // 检查是否有有效的分片
        if (segmentUrls.isEmpty()) {
            throw Exception("未找到任何 ts 片段")
        }

        Log.d(TAG, "解析到 ${segmentDurations.size} 个片段时长")
        if (segmentDurations.isNotEmpty()) {
            val totalDuration = segmentDurations.sum()
            Log.d(TAG, "视频总时长: ${totalDuration}秒 (${totalDuration / 60}分钟)")
        }

        // 检查是否有 HLS 加密
        val encryptionKey = getHlsEncryptionKey(m3u8Content, playlistUrl)
        // Defaults to 0 when the tag is absent. It is used below to derive a per-segment IV when
        // no explicit IV is given.
        val mediaSequence = Regex("""#EXT-X-MEDIA-SEQUENCE:(\d+)""").find(m3u8Content)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
        // Hex digits of an IV attribute on a key tag, without the 0x prefix. When present, the
        // same IV is used for every segment.
        val explicitIv = Regex("""#EXT-X-KEY:.*IV=0[xX]([0-9a-fA-F]+)""").find(m3u8Content)?.groupValues?.get(1)
        if (encryptionKey != null) {
            Log.d(TAG, "检测到 HLS 加密，密钥大小: ${encryptionKey.size} bytes")
        } else {
            Log.d(TAG, "HLS 未加密")
        }

        // 顺序下载所有片段
        var totalBytes = 0L
        // Stays 0 until the segment at index 4 has been counted, which is what keeps pausing
        // disabled during the first five segments.
        var estimatedTotalBytes = 0L  // 估算的总大小
        val segmentFiles = mutableListOf<String>()

        Log.d(TAG, "开始顺序下载 ${segmentUrls.size} 个片段")

        // Segments are processed strictly in order. Each segment takes one of two paths: it is
        // reused from disk, or it is downloaded, decrypted, written and counted. Both paths add
        // the file name to segmentFiles in index order.
        segmentUrls.forEachIndexed { index, segmentUrl ->
            val fileName = "segment_$index.ts"
            val segmentFile = File(outputDir, fileName)
            
            // 检查文件是否已存在,如果存在则跳过下载
            if (segmentFile.exists()) {
                // A reused file is counted at its on-disk size and is not decrypted or checked
                // again, since it was written after decryption.
                val segmentSize = segmentFile.length()
                totalBytes += segmentSize  // 累加已存在片段的大小
                segmentFiles.add(fileName)
                Log.d(TAG, "片段 ${index + 1}/${segmentUrls.size} 已存在，跳过下载: ${segmentSize} bytes")
                
                // 从第5个片段开始计算估算总大小
                if (index >= 4 && (index == 4 || (index + 1) % 10 == 0)) {
                    // The estimate is recomputed at index 4 and then at index 9, 19, 29 and so on.
                    // For example, 5 segments totalling 5,000,000 bytes in a 200-segment list give
                    // an average of 1,000,000 and an estimate of 200,000,000. At index 9, a new
                    // value of 215,000,000 differs by 15,000,000, which is not more than 10%
                    // (20,000,000), so the estimate is kept.
                    val avgSegmentSize = totalBytes / (index + 1)
                    val newEstimatedTotal = avgSegmentSize * segmentUrls.size
                    
                    // 如果估算值有显著变化，更新估算总大小
                    if (estimatedTotalBytes == 0L || kotlin.math.abs(newEstimatedTotal - estimatedTotalBytes) > estimatedTotalBytes * 0.1) {
                        estimatedTotalBytes = newEstimatedTotal
                        Log.d(TAG, "更新估算总大小: $estimatedTotalBytes bytes (基于前${index + 1}个片段)")
                    }
                }
                
                // 报告进度
                val progressTotal = if (index < 5) 0L else estimatedTotalBytes
                // For indices 0 to 4 the total is reported as 0, marking the size-calculation
                // phase. From index 5 on, the current estimate is passed.
                onProgress(totalBytes, progressTotal)
                
                // 只有在已计算出大概大小后才允许暂停
                if (index >= 5 && shouldPause() && estimatedTotalBytes > 0) {
                    // Throwing is the only pause mechanism. It stops the loop and skips writing
                    // index.m3u8, while the segment files written so far stay for a later resume.
                    Log.d(TAG, "检测到暂停信号且已计算出大小，停止下载 - 已下载: $totalBytes, 估算总大小: $estimatedTotalBytes")
                    throw Exception("用户暂停下载")
                }
                // Acts as "continue" for forEachIndexed, so a reused segment is never downloaded
                // again.
                return@forEachIndexed
            }
            
            // 下载前检查暂停（确保可以及时响应暂停请求）
            // 只有在已计算出大概大小后才允许暂停
            if (index >= 5 && shouldPause() && estimatedTotalBytes > 0) {
                Log.d(TAG, "检测到暂停信号且已计算出大小，停止下载 - 已下载: $totalBytes, 估算总大小: $estimatedTotalBytes")
                throw Exception("用户暂停下载")
            }
            
            // 计算大小阶段（前5个片段）
            if (index < 5) {
                Log.d(TAG, "正在计算大小阶段，下载片段 ${index + 1}/5 用于估算总大小")
            }

            // 下载片段
            Log.d(TAG, "下载片段 ${index + 1}/${segmentUrls.size}: $segmentUrl")

            try {
                // downloadFile retries failed requests itself. Its final failure reaches the catch
                // below.
                var segmentBytes = downloadFile(segmentUrl)

                // 如果有加密，解密分片
                if (encryptionKey != null) {
                    try {
                        // An explicit hex IV is left-padded to 32 hex digits and split into byte
                        // pairs, so "0x1A" becomes fifteen zero bytes followed by 0x1A. Otherwise,
                        // the media sequence number plus the index is written big-endian into the
                        // last 8 of 16 zero bytes. Sequence 100 at index 3 gives a final byte of
                        // 0x67 (103).
                        val iv = explicitIv?.padStart(32, '0')?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray()
                            ?: java.nio.ByteBuffer.allocate(16).putLong(8, mediaSequence + index).array()
                        val decryptedBytes = decryptHlsSegment(segmentBytes, encryptionKey, iv)
                        Log.d(TAG, "片段 ${index + 1} 解密成功: ${segmentBytes.size} -> ${decryptedBytes.size} bytes")
                        segmentBytes = decryptedBytes
                    } catch (e: Exception) {
                        Log.e(TAG, "片段 ${index + 1} 解密失败", e)
                        throw e
                    }
                }

                // 保存片段到本地
                segmentFile.writeBytes(segmentBytes)
                
                // 验证 TS 同步字节
                if (segmentBytes.isNotEmpty()) {
                    // 0x47 is the MPEG-TS sync byte. A mismatch is only logged: the segment is
                    // already written and is still kept and counted.
                    val firstByte = segmentBytes[0].toInt() and 0xFF
                    if (firstByte != 0x47) {
                        Log.w(TAG, "警告：片段 ${index + 1} 的第一个字节不是0x47 (是0x${firstByte.toString(16)})")
                        Log.w(TAG, "前20个字节: ${segmentBytes.take(20).joinToString(" ") { "0x%02x".format(it.toInt() and 0xFF) }}")
                    } else {
                        Log.d(TAG, "片段 ${index + 1} 验证通过：TS 同步字节正确 (0x47)")
                    }
                }

                // Counts the decrypted size, which for encrypted streams is what is on disk and
                // what a later resume will read back.
                totalBytes += segmentBytes.size
                segmentFiles.add(fileName)
                
                // 从第5个片段开始（index >= 4），之后每10个片段更新一次估算总大小
                if (index >= 4 && (index == 4 || (index + 1) % 10 == 0)) {
                    // Same schedule and 10% threshold as in the reused-segment path. At index 4
                    // the estimate is still 0, so it is always set there.
                    val avgSegmentSize = totalBytes / (index + 1)
                    val newEstimatedTotal = avgSegmentSize * segmentUrls.size
                    
                    // 如果估算值有显著变化（差距超过10%），才更新
                    if (estimatedTotalBytes == 0L || kotlin.math.abs(newEstimatedTotal - estimatedTotalBytes) > estimatedTotalBytes * 0.1) {
                        estimatedTotalBytes = newEstimatedTotal
                        Log.d(TAG, "更新估算总大小: $estimatedTotalBytes bytes (基于前${index + 1}个片段)")
                        
                        // 在大小计算完成后,检查是否收到了暂停信号
                        if (index == 4 && taskId != null) {
                            // Called at most once, and only when the segment at index 4 is
                            // actually downloaded (not reused) and taskId is non-null. A true
                            // result pauses by throwing, after segment 4 has already been saved.
                            val pauseAfterCalc = onPauseAfterSizeCalculation(estimatedTotalBytes)
                            if (pauseAfterCalc) {
                                Log.d(TAG, "检测到待暂停标志,大小已计算完成,执行暂停 - taskId: $taskId, totalBytes: $estimatedTotalBytes")
                                throw Exception("用户暂停下载")
                            }
                        }
                    }
                }
                
                // 报告进度（totalBytes为已下载，estimatedTotalBytes为总大小）
                // 在计算大小阶段，传递total=0告诉UI显示"计算中..."
                val progressTotal = if (index < 5) 0L else estimatedTotalBytes
                onProgress(totalBytes, progressTotal)
                Log.d(TAG, "片段 ${index + 1} 下载完成: ${segmentBytes.size} bytes, 已下载: $totalBytes, 估算总大小: $progressTotal")
            } catch (e: Exception) {
                // Every exception in the segment body is logged here as a failure and rethrown,
                // including the pause thrown just above. The whole download ends on it.
                Log.e(TAG, "下载片段 ${index + 1} 失败", e)
                throw e
            }
        }

        // 创建本地 m3u8 文件，使用真实的片段时长
        val localM3u8File = File(outputDir, "index.m3u8")
        // The playlist is rebuilt from scratch rather than edited from the source, so source tags
        // such as the key tag are not carried over. It points only at the plain local files.
        val localM3u8Lines = mutableListOf<String>()
        localM3u8Lines.add("#EXTM3U")
        localM3u8Lines.add("#EXT-X-VERSION:3")
        
        // 计算目标时长（取最大片段时长）
        val targetDuration = if (segmentDurations.isNotEmpty()) {
            // The target duration is the ceiling of the longest segment, so 9.6 seconds gives 10.
            // It falls back to 10 when the playlist had no EXTINF lines.
            segmentDurations.maxOrNull()?.let { Math.ceil(it.toDouble()).toInt() } ?: 10
        } else {
            10
        }
        localM3u8Lines.add("#EXT-X-TARGETDURATION:$targetDuration")
        // The local files are numbered from 0, so the sequence restarts at 0 regardless of the
        // source's media sequence.
        localM3u8Lines.add("#EXT-X-MEDIA-SEQUENCE:0")
        
        // When there are fewer parsed durations than segments, the remaining entries get 10.0
        // seconds.
        segmentFiles.forEachIndexed { index, file ->
            // 如果有真实的片段时长，使用它；否则使用默认的 10 秒
            val duration = segmentDurations.getOrNull(index) ?: 10.0f
            localM3u8Lines.add("#EXTINF:$duration,")
            localM3u8Lines.add(file)
        }
        
        localM3u8Lines.add("#EXT-X-ENDLIST")
        
        localM3u8File.writeText(localM3u8Lines.joinToString("\n"))
        Log.d(TAG, "本地 m3u8 文件已创建，使用真实片段时长")

        // 列出下载的文件
        Log.d(TAG, "下载目录内容:")
        // Lists every file in the directory, including index.m3u8 and anything already there. The
        // size sum below includes them too.
        outputDir.listFiles()?.forEach { file ->
            Log.d(TAG, "  ${file.name}: ${file.length()} bytes")
        }

        val totalSize = outputDir.listFiles()?.sumOf { it.length() } ?: 0L
        Log.d(TAG, "下载目录总大小: $totalSize bytes")
        Log.d(TAG, "HLS 下载完成，总大小: $totalBytes bytes")
        Log.d(TAG, "保留了 ${segmentFiles.size} 个 ts 分片")
        Log.d(TAG, "本地 m3u8 文件: ${localM3u8File.absolutePath}")
        localM3u8File.absolutePath
    }

    /**
     * Makes a single attempt with no retry, unlike downloadFile. The Referer is the scheme and
     * host of the playlist URL, or empty if parsing throws. A non-2xx response or a missing body
     * throws.
     */
    private fun downloadM3u8(url: String): String {
        // 从原始 URL 中提取域名作为 Referer
        val refererUrl = try {
            val uri = android.net.Uri.parse(url)
            "${uri.scheme}://${uri.host}"
        } catch (e: Exception) {
            ""
        }
        
        val request = Request.Builder()
            .url(url)
            .addHeader("User-Agent", "AIXV-AndroidApp")
            .addHeader("Referer", refererUrl)
            .build()

        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("下载 m3u8 失败: ${response.code}")
            response.body?.string() ?: throw Exception("m3u8 内容为空")
        }
    }

    /**
     * Makes up to maxRetries attempts, blocking with Thread.sleep for 1 s, 2 s, and so on between
     * them. For example, 3 attempts wait 1000 ms and then 2000 ms. If every attempt fails, the
     * last exception is rethrown. If maxRetries is 0 or less, no request is made and a generic
     * exception is thrown.
     */
    private fun downloadFile(url: String, maxRetries: Int = AppConfig.MAX_RETRY_COUNT): ByteArray {
        var lastException: Exception? = null
        
        // 从原始 URL 中提取域名作为 Referer
        val refererUrl = try {
            val uri = android.net.Uri.parse(url)
            "${uri.scheme}://${uri.host}"
        } catch (e: Exception) {
            ""
        }
        
        for (attempt in 0 until maxRetries) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", refererUrl)
                    .build()

                val bytes = client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw Exception("下载文件失败: ${response.code}")
                    response.body?.bytes() ?: throw Exception("文件内容为空")
                }
                
                // 下载成功，返回数据
                if (attempt > 0) {
                    Log.d(TAG, "重试成功 (第 ${attempt + 1} 次尝试)")
                }
                return bytes
            } catch (e: Exception) {
                lastException = e
                
                if (attempt < maxRetries - 1) {
                    // 不是最后一次尝试，等待后重试
                    val waitTime = (attempt + 1) * 1000L // 递增等待时间：1秒、2秒、3秒
                    Log.w(TAG, "下载失败，准备重试 (${attempt + 1}/$maxRetries): ${e.message}")
                    Thread.sleep(waitTime)
                } else {
                    // 最后一次尝试也失败
                    Log.e(TAG, "下载失败，已达最大重试次数: ${e.message}")
                }
            }
        }
        
        throw lastException ?: Exception("下载失败")
    }

    private fun parseM3u8(content: String, baseUrl: String): List<String> {
        val urls = mutableListOf<String>()
        val lines = content.lines()

        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue

            val url = when {
                trimmed.startsWith("http://") || trimmed.startsWith("https://") -> trimmed
                trimmed.startsWith("/") -> {
                    // 绝对路径
                    val baseProtocol = if (baseUrl.startsWith("https")) "https://" else "http://"
                    val baseHost = baseUrl.substringAfter("://").substringBefore("/")
                    "$baseProtocol$baseHost$trimmed"
                }
                else -> {
                    // 相对路径
                    val baseDir = baseUrl.lastIndexOf("/").let {
                        if (it >= 0) baseUrl.substring(0, it + 1) else "$baseUrl/"
                    }
                    baseDir + trimmed
                }
            }

            Log.d(TAG, "解析 URL: $trimmed -> $url")
            urls.add(url)
        }

        return urls
    }

    /**
     * Adds one entry per EXTINF line, in order. "#EXTINF:6.006,title" yields 6.006, and a value
     * that does not parse as a float yields the default 10.0.
     */
    private fun parseSegmentDurations(content: String): List<Float> {
        val durations = mutableListOf<Float>()
        val lines = content.lines()

        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.startsWith("#EXTINF:")) {
                // 格式: #EXTINF:10.000,
                try {
                    val durationStr = trimmed.substring(8)  // 跳过 "#EXTINF:"
                    val durationPart = durationStr.substringBefore(",").toFloatOrNull()
                    val duration = durationPart ?: 10.0f
                    durations.add(duration)
                    Log.d(TAG, "解析片段时长: $duration 秒")
                } catch (e: Exception) {
                    Log.w(TAG, "解析 EXTINF 失败: $trimmed", e)
                    durations.add(10.0f)  // 默认 10 秒
                }
            }
        }

        Log.d(TAG, "共解析 ${durations.size} 个片段时长")
        return durations
    }

    /**
     * Concatenates the files in list order into outputFile, overwriting it. Missing files are
     * skipped with a warning, so the output then lacks their bytes.
     */
    private fun mergeTsFiles(tsFiles: List<File>, outputFile: File) {
        Log.d(TAG, "开始合并 ${tsFiles.size} 个片段到: ${outputFile.absolutePath}")
        outputFile.outputStream().use { output ->
            tsFiles.forEach { file ->
                if (file.exists()) {
                    file.inputStream().use { input ->
                        input.copyTo(output)
                    }
                } else {
                    Log.w(TAG, "片段文件不存在: ${file.absolutePath}")
                }
            }
        }
        Log.d(TAG, "合并完成，最终文件大小: ${outputFile.length()} bytes")
    }

    /**
     * Keeps blank lines and all tag lines, and replaces the n-th URI line with localFiles[n]. URI
     * lines beyond the list's length are left as they were.
     */
    private fun modifyM3u8ForLocal(content: String, localFiles: List<String>): String {
        val lines = content.lines()
        val newLines = mutableListOf<String>()
        var segmentIndex = 0

        for (line in lines) {
            val trimmed = line.trim()

            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                // 保留空行、注释和元数据
                newLines.add(line)
            } else {
                // 替换片段 URL 为本地文件名
                if (segmentIndex < localFiles.size) {
                    newLines.add(localFiles[segmentIndex])
                    segmentIndex++
                } else {
                    // 如果片段数量不匹配，保留原始 URL
                    newLines.add(line)
                }
            }
        }

        val result = newLines.joinToString("\n")
        Log.d(TAG, "生成本地 m3u8 内容长度: ${result.length}")
        Log.d(TAG, "本地 m3u8 内容预览:\n${result.take(500)}")
        return result
    }

    /**
     * Uses only the first key tag with a URI, quoted or unquoted, and returns null when there is
     * none. The METHOD attribute is not examined, so any such tag causes a key download. A
     * relative URI is resolved against baseUrl by the same rules as segment URLs.
     */
    private fun getHlsEncryptionKey(m3u8Content: String, baseUrl: String): ByteArray? {
        val pattern = """#EXT-X-KEY:.*URI="([^"]+)"|#EXT-X-KEY:.*URI=([^,\s]+)""".toRegex()
        val matchResult = pattern.find(m3u8Content) ?: return null

        var keyUrl = matchResult.groupValues[1].ifEmpty { matchResult.groupValues[2] }
        Log.d(TAG, "HLS 密钥 URI: $keyUrl")

        // 构建完整 URL
        if (!keyUrl.startsWith("http://") && !keyUrl.startsWith("https://")) {
            keyUrl = if (keyUrl.startsWith("/")) {
                val baseProtocol = if (baseUrl.startsWith("https")) "https://" else "http://"
                val baseHost = baseUrl.substringAfter("://").substringBefore("/")
                "$baseProtocol$baseHost$keyUrl"
            } else {
                val baseDir = baseUrl.lastIndexOf("/").let {
                    if (it >= 0) baseUrl.substring(0, it + 1) else "$baseUrl/"
                }
                baseDir + keyUrl
            }
        }

        Log.d(TAG, "下载 HLS 密钥: $keyUrl")

        // A failed key download is rethrown and ends the download.
        return try {
            val keyBytes = downloadFile(keyUrl)
            Log.d(TAG, "HLS 密钥下载成功，大小: ${keyBytes.size} bytes")
            keyBytes
        } catch (e: Exception) {
            Log.e(TAG, "下载 HLS 密钥失败", e)
            throw e
        }
    }

    /**
     * Builds a new cipher for each segment. The PKCS5 padding is stripped, so the output is 1 to
     * 16 bytes shorter than the input. doFinal throws when the padding is invalid, for example
     * under a wrong key or IV, and the caller rethrows that.
     */
    private fun decryptHlsSegment(encryptedData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        // The key must be 16, 24 or 32 bytes, or init throws. The caller catches that and fails
        // the download.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(encryptedData)
    }
}
