// The app's backend replacement (stubs/), for running and testing here: a small HTTP server on 127.0.0.1
// (JDK HttpServer + Gson) answering the app's /api calls and its media (cover PNGs, captcha images, HLS with AES key and
// segments, uploads, the update package, the billing stand-in's pay page) from StubState.
// Tests: System.setProperty("solleren.api.url", StubServer.start()); alone: see README, main(arrayOf("8080")).
package stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

object StubServer {
    private var server: HttpServer? = null
    private var baseUrl = ""
    /** In-memory state; reseeded from stubs/data.json by each start() after stop(). */
    var state: StubState = StubState.load()
        private set

    /** Reseeds the state from stubs/data.json, keeping the server and its port (each test class starts from the seed). */
    @Synchronized
    fun reset() { state = StubState.load() }

    /** Starts on 127.0.0.1 (port 0 = a free one) unless running; returns the base URL "http://127.0.0.1:PORT/". */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl }
        state = StubState.load()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val req = Req(ex)
            val (route, params) = Routes.find(req.method, req.path) ?: throw HttpError(404, "Not found")
            req.params = params
            synchronized(state) { route(req) }
        } catch (e: Biz) {
            Resp.json(e.body)
        } catch (e: HttpError) {
            Resp.json(mapOf("success" to false, "message" to e.message), e.status)
        } catch (e: Exception) {
            Resp.json(mapOf("success" to false, "message" to "服务器错误: ${e.message}"), 500)
        }
        ex.responseHeaders.add("Content-Type", resp.type)
        ex.responseHeaders.add("Cache-Control", "no-store")
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(resp.status, -1); ex.close(); return }
        ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        ex.responseBody.use { it.write(resp.bytes) }
    }
}

/** Business error: HTTP 200 with success:false (the app reads message and any extra keys). */
class Biz(val body: Map<String, Any?>) : RuntimeException(body["message"]?.toString())
fun fail(message: String, vararg extra: Pair<String, Any?>): Nothing = throw Biz(mapOf("success" to false, "message" to message) + extra)
/** An HTTP status error: 401/403 make the app log out, 404 for unknown paths/items of media. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

class Resp(val status: Int, val type: String, val bytes: ByteArray) {
    companion object {
        fun json(body: Any?, status: Int = 200) = Resp(status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
        fun ok(vararg fields: Pair<String, Any?>) = json(linkedMapOf("success" to true, "message" to null, *fields))
        fun html(text: String) = Resp(200, "text/html; charset=utf-8", "<!doctype html><html><body>$text</body></html>".toByteArray())
    }
}

class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod.let { if (it == "HEAD") "GET" else it }
    /** The path with repeated slashes folded: "$base/api/..." with base "http://h:p/" gives "//api/...". */
    val path: String = ex.requestURI.let { u -> (if (u.scheme == null && u.rawAuthority != null) "/${u.rawAuthority}${u.rawPath.orEmpty()}" else u.rawPath.orEmpty()) }
        .replace(Regex("/+"), "/")
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
    val headers = ex.requestHeaders
    val body: ByteArray = ex.requestBody.readBytes()
    /** Absolute base for URLs in answers, from the Host the client used (127.0.0.1, 10.0.2.2, ...). */
    val base = "http://${headers.getFirst("Host") ?: "127.0.0.1"}/"
    var params: List<String> = emptyList()
    val contentType: String = headers.getFirst("Content-Type") ?: ""
    val json: JsonObject by lazy {
        if (contentType.contains("json") || body.firstOrNull() == '{'.code.toByte())
            runCatching { JsonParser.parseString(String(body)).asJsonObject }.getOrElse { JsonObject() } else JsonObject()
    }
    val form: Map<String, String> by lazy { if (contentType.contains("urlencoded")) parseForm(String(body)) else emptyMap() }
    val bearer: String? = headers.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }

    /** A parameter from the query, form or JSON body, in that order. */
    fun str(name: String): String? = query[name] ?: form[name] ?: json.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun int(name: String, def: Int = 0): Int = str(name)?.toDoubleOrNull()?.toInt() ?: def
    fun dbl(name: String): Double? = str(name)?.toDoubleOrNull()
    fun arr(name: String): List<JsonElement> = json.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
    fun url(path: String) = if (path.startsWith("/")) base + path.removePrefix("/") else path

    companion object {
        fun parseForm(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('='); val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }
}

/** A multipart/form-data body: text fields and one file (name, content type, bytes). */
class Multipart(req: Req) {
    val fields = HashMap<String, String>()
    var fileName: String? = null; var fileType: String? = null; var file: ByteArray? = null
    init {
        val boundary = req.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isNotEmpty()) {
            val text = String(req.body, Charsets.ISO_8859_1)
            for (part in text.split("--$boundary").drop(1)) {
                if (part.startsWith("--")) break
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                val fname = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (fname == null) fields[name] = String(content, Charsets.UTF_8)
                else { fileName = String(fname.toByteArray(Charsets.ISO_8859_1)); file = content
                       fileType = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) }
            }
        }
    }
}

/** Media made in code: cover PNGs, captcha PNGs, MPEG-TS segments encrypted with AES-128 (zero IV), the update package. */
object Media {
    val hlsKey: ByteArray = java.security.SecureRandom().let { r -> ByteArray(16).also { r.nextBytes(it) } }
    const val SEGMENTS = 3

    fun png(seed: Int, w: Int = 32, h: Int = 18): ByteArray {
        val rgb = (seed * 0x9E3779B1.toInt()) and 0xFFFFFF or 0x404040
        val raw = ByteArrayOutputStream()
        repeat(h) { raw.write(0); repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
        val z = Deflater().run { setInput(raw.toByteArray()); finish(); val b = ByteArray(4096); val n = deflate(b); b.copyOf(n) }
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        val d = DataOutputStream(out)
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", z)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** A captcha image: [code] in black on white (java.awt, headless). */
    fun captcha(code: String): ByteArray {
        val img = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().run { color = Color.WHITE; fillRect(0, 0, 100, 40); color = Color.BLACK; font = Font(Font.MONOSPACED, Font.BOLD, 28); drawString(code, 14, 30); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    fun playlist() = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n")
        append("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x00000000000000000000000000000000\n")
        repeat(SEGMENTS) { append("#EXTINF:2.000,\nseg$it.ts\n") }
        append("#EXT-X-ENDLIST\n")
    }

    /** A segment: MPEG-TS null packets (sync byte 0x47) carrying the video/episode/index, AES-128-CBC encrypted. */
    fun segment(videoId: Int, episode: Int, index: Int): ByteArray {
        val ts = ByteArrayOutputStream()
        repeat(8) { n ->
            val p = ByteArray(188) { 0xFF.toByte() }
            p[0] = 0x47; p[1] = 0x1F; p[2] = 0xFF.toByte(); p[3] = (0x10 or (n and 0x0F)).toByte()
            "v=$videoId e=$episode s=$index".toByteArray().copyInto(p, 4)
            ts.write(p)
        }
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hlsKey, "AES"), IvParameterSpec(ByteArray(16)))
        return c.doFinal(ts.toByteArray())
    }

    /** The update package: a zip with the version named inside (the real APK cannot be had here). */
    fun updatePackage(v: AppVersion): ByteArray = ByteArrayOutputStream().also { b ->
        ZipOutputStream(b).use { z -> z.putNextEntry(ZipEntry("version.txt")); z.write("${v.versionCode} ${v.versionName}\n".toByteArray()); z.closeEntry() }
    }.toByteArray()
}

fun main(args: Array<String>) {
    val url = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stub backend running at $url (Ctrl+C to stop)")
    Thread.currentThread().join()
}
