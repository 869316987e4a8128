package me.didit.sdk.core.network

import android.content.Context
import android.util.Log
import me.didit.sdk.core.utils.SdkLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * HTTP client singleton wrapping Retrofit with OkHttp.
 *
 * Provides:
 * - Long timeouts (30s connect, 60s read, 60s write)
 * - Automatic JSON serialization via Gson
 * - Session token header injection via interceptor
 * - Typed service creation via createService<T>()
 *
 * This is internal to the SDK — consumers never see it.
 */
internal object ApiClient {

    /**
     * A null value means "not initialized": isInitialized reads it and createService throws while
     * it is null.
     */
    private var retrofit: Retrofit? = null
    private var headerInterceptor: HeaderInterceptor? = null

    /**
     * Initialize the HTTP client. Must be called before any API calls.
     *
     * @param context Context whose application context is handed to the header interceptor.
     */
    fun initialize(context: Context) {
        // The application context lets this process-wide singleton hold the context without
        // keeping an Activity alive.
        val interceptor = HeaderInterceptor(context.applicationContext)
        headerInterceptor = interceptor

        val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(interceptor)

        // Add logging interceptor when SDK logging is enabled
        if (SdkLogger.isEnabled()) {
            // The flag is checked again for each message, so turning logging off later silences
            // output. Turning it on later adds no interceptor until initialize runs again.
            val loggingInterceptor = HttpLoggingInterceptor { message ->
                if (SdkLogger.isEnabled()) Log.d("DiditSDK", "HTTP: $message")
            }.apply {
                // BASIC level writes only request and response lines to logcat, without headers or bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }
            httpClientBuilder.addInterceptor(loggingInterceptor)
        }

        val okHttpClient = httpClientBuilder.build()

        // Retrofit rejects a base URL that does not end in "/", so one is appended here.
        retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl + "/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "ApiClient initialized with base URL: ${ApiConfig.baseUrl}")
    }

    /**
     * Create a Retrofit service instance.
     * All API interfaces go through this factory method.
     *
     * @throws IllegalStateException if not yet initialized via [initialize].
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit?.create(serviceClass)
            ?: throw IllegalStateException(
                "ApiClient must be initialized before creating services. " +
                "Call ApiClient.initialize(context) first."
            )
    }

    /**
     * Update the session token sent by the header interceptor.
     */
    fun setSessionToken(token: String?) {
        // Before initialize or after reset there is no interceptor, and the token is dropped
        // without error.
        headerInterceptor?.sessionToken = token
        if (token != null) {
            if (SdkLogger.isEnabled()) Log.d("DiditSDK", "Session token updated")
        } else {
            if (SdkLogger.isEnabled()) Log.d("DiditSDK", "Session token cleared")
        }
    }

    /** Check if the client has been initialized. */
    val isInitialized: Boolean get() = retrofit != null

    /** Get the current session token (if any). */
    fun getSessionToken(): String? = headerInterceptor?.sessionToken

    /**
     * Reset the client state.
     */
    internal fun reset() {
        // Services created before the reset keep their old client. Only later createService calls
        // fail.
        retrofit = null
        headerInterceptor = null
        if (SdkLogger.isEnabled()) Log.d("DiditSDK", "ApiClient reset")
    }
}
