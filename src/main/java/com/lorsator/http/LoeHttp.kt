/*
 * Holds process-wide settings for Link: the Application, a shared cached thread pool, one result
 * dealer, one exception dealer and a list of interceptors, all of which every request reads. get,
 * post and getFile only build Links. create builds Links from annotated interface methods through
 * a dynamic proxy. init has to run before any download without a save path, and before saving to
 * the album, because those read the app through HttpFileUtil.
 */
package com.lorsator.http

import android.app.Application
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.ParamFile
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path
import com.lorsator.http.callback.HttpExceptionDealer
import java.lang.reflect.Proxy
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LoeHttp {
    internal var app: Application? = null
    /**
     * A cached pool reuses idle threads and adds new ones as needed, so concurrent requests don't
     * queue behind each other.
     */
    internal val executor: ExecutorService = Executors.newCachedThreadPool()
    internal var exceptionDealer: HttpExceptionDealer? = null
    private var resultDealer: ((link: Link, bean: NetBean) -> Boolean)? = null
    private val interceptors = ArrayList<(Link) -> Boolean>()

    fun init(app: Application) {
        this.app = app
    }

    /** Sees every response first; returning true means it was handled and the link's own callbacks don't run. */
    fun setResultDealer(d: (link: Link, bean: NetBean) -> Boolean) {
        resultDealer = d
    }

    fun setExceptionDealer(d: HttpExceptionDealer) {
        exceptionDealer = d
    }

    /** Runs before each request (to add headers); returning true stops the request. */
    fun addInterceptor(i: (Link) -> Boolean) {
        interceptors.add(i)
    }

    /**
     * any stops at the first interceptor that returns true, so the later ones don't run for that
     * link.
     */
    internal fun intercept(link: Link) = interceptors.any { it(link) }

    /**
     * With no dealer the result counts as not handled, so the link's own callbacks run.
     */
    internal fun dealResult(link: Link, bean: NetBean) = resultDealer?.invoke(link, bean) ?: false

    fun get(url: String) = Link(url)

    fun post(url: String) = Link(url).apply { method = "POST" }

    /** A download; okString gets the saved file's path. */
    fun getFile(url: String) = Link(url).apply { download = true }

    /** An object of the Api interface whose each method returns the Link its annotations and arguments describe. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(api: Class<T>, baseUrl: String): T =
            Proxy.newProxyInstance(api.classLoader, arrayOf(api)) { proxy, method, args ->
                if (method.declaringClass == Any::class.java) {
                    when (method.name) {
                        "equals" -> proxy === args?.get(0)
                        "hashCode" -> System.identityHashCode(proxy)
                        else -> api.name + "@" + baseUrl
                    }
                } else {
                    val onGet = method.getAnnotation(GET::class.java)
                    // A method without GET has to carry POST, or the !! throws when the method is
                    // called.
                    val link = if (onGet != null) get(baseUrl + onGet.value)
                    else post(baseUrl + method.getAnnotation(POST::class.java)!!.value)
                    link.isJson = method.isAnnotationPresent(JSON::class.java)
                    method.getAnnotation(Params::class.java)?.value?.forEach {
                        // Each entry is split at its first '=': "k" alone gives an empty value,
                        // and "a=b=c" gives key a with value "b=c".
                        link.param(it.substringBefore('='), it.substringAfter('=', ""))
                    }
                    // args is null only for a method without parameters, and then this loop has
                    // nothing to visit.
                    method.parameterAnnotations.forEachIndexed { i, annotations ->
                        val value = args!![i]
                        annotations.forEach {
                            when (it) {
                                // a param named by a "{name}" of the path fills it, as a Path does
                                is Param -> if (link.url.contains("{${it.value}}")) link.url = link.url.replace("{${it.value}}", URLEncoder.encode(value.toString(), "UTF-8"))
                                        else link.param(it.value, value)
                                is ParamFile -> link.file(it.value, value.toString())
                                is Path -> link.url = link.url.replace("{${it.value}}", URLEncoder.encode(value.toString(), "UTF-8"))
                            }
                        }
                    }
                    link
                }
            } as T
}
