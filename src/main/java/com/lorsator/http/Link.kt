/*
 * Collects parameters, headers and files in insertion order. On the first ok or okString call it
 * runs the interceptors and, unless one stops it, sends the request on LoeHttp's executor. A plain
 * request reads the body into result and passes a NetBean through LoeHttp.dealResult before the
 * link's own callbacks. A download streams to a file and reports progress. Every callback is
 * posted to the main thread, held back until minDuration after the start, and dropped once end has
 * been called. Anything the request reads, such as params, headers, save and useTemp, has to be
 * chained before ok or okString.
 */
package com.lorsator.http

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.http.callback.HttpStringCallBack
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One request: built by chaining, sent on a worker thread once ok or okString is given, its
 * callbacks run on the main thread.
 */
class Link(url: String) {
    /**
     * Settable inside the module so that LoeHttp.create can fill "{name}" placeholders after
     * building the link.
     */
    var url = url
        internal set
    internal var method = "GET"
    internal var isJson = false
    internal var download = false
    /**
     * Insertion order is kept, and it becomes the order of the query string, the form body and the
     * multipart parts.
     */
    private val params = LinkedHashMap<String, Any>()
    private val files = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()

    private var onOk: ((NetBean) -> Unit)? = null
    private var onOkString: ((String) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    private var onProgress: ((Long, Long, Double) -> Unit)? = null
    private var minDuration = 0L
    private var savePath: String? = null
    private var useTemp = false
    private var started = false
    private var startTime = 0L
    /**
     * Written by end on the caller's thread, and read by the worker during a download and by
     * posted callbacks on the main thread, hence volatile.
     */
    @Volatile
    private var ended = false
    @Volatile
    private var connection: HttpURLConnection? = null

    /** The response body, once it came. */
    @Volatile
    var result = ""
        private set

    /**
     * For logs: the params as JSON, plus the file map when there are files, for example {"a":1}
     * files: {img=/x.jpg}.
     */
    val paramString: String
        get() = JSONObject(params as Map<*, *>).toString() + if (files.isEmpty()) "" else " files: $files"

    val headerString: String
        get() = headers.toString()

    /** A null value is left out; a text (an edit field's CharSequence) is sent as its string. */
    fun param(key: String, value: Any?): Link {
        // A later call with the same key replaces the earlier value.
        if (value != null) params[key] = if (value is CharSequence) value.toString() else value
        return this
    }

    fun param(json: JSONObject?): Link {
        // Each key of the object goes through param, so the same null and text rules apply to it.
        json?.keys()?.forEach { param(it, json.opt(it)) }
        return this
    }

    fun header(key: String, value: String): Link {
        headers[key] = value
        return this
    }

    fun file(key: String, path: String): Link {
        files[key] = path
        return this
    }

    /** The callbacks wait until ms have passed since the start, so a loading view shows at least that long. */
    fun minDuration(ms: Long): Link {
        minDuration = ms
        return this
    }

    fun ok(cb: HttpCallBack): Link = ok { cb.result(it) }

    /**
     * Only the first call to ok or okString sends; a later one just stores its callback, because
     * start runs once.
     */
    fun ok(cb: (NetBean) -> Unit): Link {
        onOk = cb
        start()
        return this
    }

    fun okString(cb: HttpStringCallBack): Link = okString { cb.logic(it) }

    /** The body as text; for a download, the path of the saved file. */
    fun okString(cb: (String) -> Unit): Link {
        onOkString = cb
        start()
        return this
    }

    fun error(cb: HttpStringCallBack): Link = error { cb.logic(it) }

    /**
     * Does not start the request; it only sets the callback that receives the exception's message.
     */
    fun error(cb: (String) -> Unit): Link {
        onError = cb
        return this
    }

    /** Where a download is saved. */
    fun save(path: String): Link {
        savePath = path
        return this
    }

    /** A download is written to a temp file first and takes its name only when complete. */
    fun useTemp(b: Boolean): Link {
        useTemp = b
        return this
    }

    /** Download progress: bytes so far, total bytes, percent. */
    fun progress(cb: (Long, Long, Double) -> Unit): Link {
        onProgress = cb
        return this
    }

    /** Cancels: no callback runs after this. */
    fun end() {
        // ended makes deliver drop anything already posted and stops a download loop at its next
        // chunk; disconnect closes the live connection.
        ended = true
        connection?.disconnect()
    }

    /** Sends a GET on the calling thread; a failed connection gives a bean without success. */
    fun syncGet(): NetBean {
        // Sets GET even on a post link, so the params go into the URL. Interceptors still run, and
        // a stop gives status -1, the same as a failed connection.
        method = "GET"
        if (LoeHttp.intercept(this)) return NetBean("", -1)
        return try {
            request()
        } catch (e: IOException) {
            LoeHttp.exceptionDealer?.deal(this, e)
            NetBean("", -1)
        }
    }

    private fun start() {
        // This flag keeps a second ok or okString from sending again. startTime is taken before
        // the interceptors, so minDuration counts from this point.
        if (started) return
        started = true
        startTime = SystemClock.uptimeMillis()
        // A stopped request gets no callback at all, not even error.
        if (LoeHttp.intercept(this)) return
        LoeHttp.executor.execute {
            try {
                if (download) {
                    val path = download()
                    deliver { onOkString?.invoke(path) }
                } else {
                    val bean = request()
                    deliver {
                        // The result dealer sees the bean first. Only when it returns false do
                        // onOk and onOkString run, and both run if both were set.
                        if (!LoeHttp.dealResult(this, bean)) {
                            onOk?.invoke(bean)
                            onOkString?.invoke(result)
                        }
                    }
                }
            } catch (e: Exception) {
                deliver {
                    LoeHttp.exceptionDealer?.deal(this, e)
                    onError?.invoke(e.message ?: e.toString())
                }
            }
        }
    }

    private fun deliver(block: () -> Unit) {
        // For example, with minDuration 800 and a reply after 300 ms, the block is posted with a
        // 500 ms delay. A reply after 1000 ms gives -200, which is raised to 0.
        val wait = minDuration - (SystemClock.uptimeMillis() - startTime)
        main.postDelayed({ if (!ended) block() }, wait.coerceAtLeast(0))
    }

    private fun encode(s: Any) = URLEncoder.encode(s.toString(), "UTF-8")

    private fun query() = params.entries.joinToString("&") { encode(it.key) + "=" + encode(it.value) }

    private fun open(): HttpURLConnection {
        // GET params join the URL with & when it already has a query and with ? otherwise, so
        // "a?x=1" plus k=v gives "a?x=1&k=v". POST sends the params in the body below instead.
        val target = if (method == "GET" && params.isNotEmpty()) url + (if ('?' in url) "&" else "?") + query() else url
        val conn = URL(target).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 15_000
        conn.readTimeout = 30_000
        // Headers are set before Content-Type, so the Content-Type chosen below replaces any that
        // header gave.
        headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
        connection = conn
        if (method == "POST") {
            val body: ByteArray
            // Files take precedence over isJson: as soon as there is any file, every param also
            // goes into the multipart body.
            when {
                files.isNotEmpty() -> {
                    val boundary = "----LoeHttp" + System.nanoTime()
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                    body = multipart(boundary)
                }
                isJson -> {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    body = JSONObject(params as Map<*, *>).toString().toByteArray()
                }
                else -> {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    body = query().toByteArray()
                }
            }
            conn.doOutput = true
            // The body is built fully in memory, so its exact size is known before the connection
            // starts streaming it.
            conn.setFixedLengthStreamingMode(body.size)
            conn.outputStream.use { it.write(body) }
        }
        return conn
    }

    private fun multipart(boundary: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        // Each param becomes a text part holding its value's toString.
        params.forEach { (k, v) ->
            out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
        }
        files.forEach { (k, path) ->
            val file = File(path)
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"; filename=\"${file.name}\"\r\n" +
                    "Content-Type: application/octet-stream\r\n\r\n").toByteArray())
            // The whole file is read into memory, because the body has to be sized before sending.
            out.write(file.readBytes())
            out.write("\r\n".toByteArray())
        }
        // The boundary followed by "--" marks the last part.
        out.write("--$boundary--\r\n".toByteArray())
        return bytes.toByteArray()
    }

    private fun request(): NetBean {
        val conn = open()
        try {
            val status = conn.responseCode
            // From status 400 upward the body comes from errorStream. When that is null the result
            // is empty, but the bean still carries the status, so a caller sees for example 404
            // with whatever text the server sent.
            val stream = (if (status >= 400) conn.errorStream else conn.inputStream)
            result = stream?.use { String(it.readBytes()) } ?: ""
            return NetBean(result, status)
        } finally {
            conn.disconnect()
        }
    }

    private fun download(): String {
        val conn = open()
        try {
            // Unlike request, a download treats any status outside 2xx as a failure.
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            val target = File(savePath ?: HttpFileUtil.downloadDir() + HttpFileUtil.getUrlNameExt(url))
            target.parentFile?.mkdirs()
            // With useTemp the bytes go to the target path plus ".temp" and are renamed only after
            // the last byte, so a partial download never carries the final name.
            val file = if (useTemp) File(target.path + ".temp") else target
            val total = conn.contentLengthLong
            var done = 0L
            var shown = -1
            conn.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        if (ended) throw IOException("ended")
                        output.write(buffer, 0, n)
                        done += n
                        // When the server sends no length, total is -1 and percent stays 0.
                        val percent = if (total > 0) done * 100.0 / total else 0.0
                        // Posts only when the percent changes in its first decimal: 12.34 and
                        // 12.38 both give 123. With a known length this comes to about a thousand
                        // posts at most.
                        if ((percent * 10).toInt() != shown) {
                            shown = (percent * 10).toInt()
                            // Copied into a val so the posted lambda keeps this chunk's count
                            // rather than the later value of done.
                            val now = done
                            main.post { if (!ended) onProgress?.invoke(now, total, percent) }
                        }
                    }
                }
            }
            if (file != target && !file.renameTo(target)) throw IOException("rename ${file.path}")
            return target.path
        } finally {
            conn.disconnect()
        }
    }

    private companion object {
        /**
         * One Handler on the main looper is shared by all links for every posted callback.
         */
        val main = Handler(Looper.getMainLooper())
    }
}
