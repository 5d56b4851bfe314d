/*
 * Spreads requests over the domains in baseData.thirdDomainList, rewriting each request's scheme,
 * host, port and path prefix. The first request picks a random start index, and each non-2xx
 * response advances the shared index so that later requests rotate to the next domain. With an
 * empty or missing list, requests pass through unchanged.
 */
package com.game.sdk.lib.network

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.util.LogUtil
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class OnHttpErrorInterceptor : Interceptor {
    companion object {
        private const val TAG = "OnHttpErrorInterceptor"
    }

    @Volatile private var hasFormatBaseUrl: Boolean = false

    private val globalBaseUrlIndex = AtomicInteger(0)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = processRequest(chain.request())
        val response = chain.proceed(request)
        // Only HTTP error responses rotate the domain; an IOException thrown by proceed skips this
        // step.
        if (!response.isSuccessful) {
            globalBaseUrlIndex.incrementAndGet()
        }
        return response
    }

    /**
     * 处理请求
     */
    private fun processRequest(source: Request): Request {
        val builder: Request.Builder = source.newBuilder()
        val baseUrlList = GameSDKHelper.getInstance().baseData.thirdDomainList
        if (baseUrlList.isNullOrEmpty()) {
            return builder.build()
        }

        formatBaseUrl(baseUrlList)
        // Example: with three domains, a start of 1 and two failures, the index is 3, and 3 % 3 =
        // 0 selects the first domain. coerceAtLeast stops a counter that has overflowed to a
        // negative value from giving a negative index.
        val urlIndex = globalBaseUrlIndex.get().coerceAtLeast(0) % baseUrlList.size
        val selectedUrl = baseUrlList[urlIndex].toHttpUrlOrNull()
        if (selectedUrl != null) {
            val newUrl = parseUrl(selectedUrl, source.url)
            LogUtil.print(TAG, "The new url is { $newUrl }, old url is { ${source.url} }")
            builder.url(newUrl)
        }
        return builder.build()
    }

    /**
     * Keeps the query but rebuilds the path with the domain's segments first, then the original
     * ones, so domain path v1 and request path api/login give v1/api/login.
     */
    private fun parseUrl(domainUrl: HttpUrl?, url: HttpUrl): HttpUrl {
        if (domainUrl == null) return url
        val builder = url.newBuilder()
        repeat(url.pathSize) {
            builder.removePathSegment(0)
        }

        val segmentList = mutableListOf<String>()
        segmentList.addAll(domainUrl.encodedPathSegments)
        segmentList.addAll(url.encodedPathSegments)
        segmentList.forEach {
            builder.addEncodedPathSegment(it)
        }

        return builder.scheme(domainUrl.scheme)
                .host(domainUrl.host)
                .port(domainUrl.port)
                .build()
    }

    /**
     * Synchronized so that concurrent first requests choose the start index only once.
     */
    @Synchronized
    private fun formatBaseUrl(urls: List<String>) {
        if (hasFormatBaseUrl) return
        globalBaseUrlIndex.set(urls.indices.random())
        LogUtil.print(TAG, "The new url is { ${urls[globalBaseUrlIndex.get()]} }")
        hasFormatBaseUrl = true
    }
}
