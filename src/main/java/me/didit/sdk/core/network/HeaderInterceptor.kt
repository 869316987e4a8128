/*
 * OkHttp interceptor that rebuilds each outgoing request with device fingerprint headers and, once
 * one is set, a Session-Token header.
 */
package me.didit.sdk.core.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device fingerprint headers and the Session-Token when available.
 */
internal class HeaderInterceptor(
    private val context: Context
) : Interceptor {

    var sessionToken: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = DeviceFingerprintTransport.addHeaders(original.newBuilder(), context)

        // The token is read on every request, so setting or clearing sessionToken affects later
        // calls; when it is null, no header is sent.
        sessionToken?.let { builder.addHeader("Session-Token", it) }

        return chain.proceed(builder.build())
    }
}
