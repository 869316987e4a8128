package me.didit.sdk.core.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 Utility for detecting user's country based on IP address
 Uses multiple fallback APIs with device locale as last resort
 */
object GeolocationManager {
    // SharedPreferences keys for caching
    private const val PREFS_NAME = "didit_geolocation"
    private const val KEY_DETECTED_COUNTRY = "detected_country"
    private const val KEY_DETECTED_AT = "detected_at"
    private const val KEY_SESSION_TOKEN = "session_token"

    /**
     * Stays null until initialize runs, and every cache read or write is then skipped, so state
     * lives only in memory.
     */
    private var prefs: SharedPreferences? = null

    // 30 minutes cache duration
    private const val CACHE_DURATION_MS = 30 * 60 * 1000L

    // Detected country state
    private val _detectedCountry = MutableStateFlow<String?>(null)
    val detectedCountry: StateFlow<String?> = _detectedCountry.asStateFlow()

    // Track if detection was attempted
    private val _detectionAttempted = MutableStateFlow(false)
    val detectionAttempted: StateFlow<Boolean> = _detectionAttempted.asStateFlow()

    // Track if detection is in progress
    private val _isDetecting = MutableStateFlow(false)
    val isDetecting: StateFlow<Boolean> = _isDetecting.asStateFlow()

    // Cache management
    private var detectedAt: Long? = null
    private var sessionToken: String? = null

    // Mutex for thread-safe operations
    private val detectionMutex = Mutex()

    // API timeout
    private const val API_TIMEOUT_SECONDS = 5L

    // HTTP client
    internal val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(API_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(API_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    private val apiConfigs = listOf(
        // Primary: ipapi.co/country - plain text country code
        GeoAPIConfig("https://ipapi.co/country") { response ->
            val country = response.trim()
            // The length check turns error pages and other non-code text into null, so the next
            // API is tried.
            if (country.length == 2) country.uppercase() else null
        },
        // Fallback 1: country.is - JSON response
        GeoAPIConfig("https://api.country.is") { response ->
            try {
                // Non-JSON bodies throw and become null. A missing field gives "", which fails the
                // length check.
                JSONObject(response)
                    .optString("country", "")
                    .takeIf { it.length == 2 }
                    ?.uppercase()
            } catch (e: Exception) {
                null
            }
        },
        // Fallback 2: ipwho.is - JSON with country_code field
        GeoAPIConfig("https://ipwho.is") { response ->
            try {
                JSONObject(response)
                    .optString("country_code", "")
                    .takeIf { it.length == 2 }
                    ?.uppercase()
            } catch (e: Exception) {
                null
            }
        }
    )

    /**
     Initialize the manager with application context
     Loads cached country from SharedPreferences
     */
    fun initialize(context: Context) {
        // The application context is kept because this object lives for the whole process, and
        // holding an Activity here would keep it alive.
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        loadFromCache()
    }

    /**
     Detect user's country from IP address with fallback APIs
     Results are cached for 30 minutes
     @return Two-letter country code (e.g., "US", "ES", "FR") or null if all methods fail
     */
    suspend fun detectCountry(): String? = detectionMutex.withLock {
        // Check if already detected and cache is valid
        val cachedCountry = _detectedCountry.value
        val cachedTime = detectedAt
        if (cachedCountry != null && cachedTime != null) {
            val elapsed = System.currentTimeMillis() - cachedTime
            // The cache lasts 30 * 60 * 1000 = 1,800,000 ms. A clock set backwards gives a
            // negative elapsed time, which still counts as fresh.
            if (elapsed < CACHE_DURATION_MS) {
                if (!_detectionAttempted.value) {
                    _detectionAttempted.value = true
                }
                return cachedCountry
            }
        }

        // Detection already in progress
        if (_isDetecting.value) {
            // A run already marked as in progress gives null, not the cached value.
            return null
        }

        _isDetecting.value = true
        // While the lookup runs, observers see detection as not yet attempted. It turns true again
        // on every path that returns a country or the locale fallback.
        _detectionAttempted.value = false

        // The APIs are tried in list order and the first non-null code wins, so order sets
        // priority.
        for (config in apiConfigs) {
            try {
                val country = fetchCountry(config)
                if (country != null) {
                    _detectedCountry.value = country
                    _detectionAttempted.value = true
                    _isDetecting.value = false
                    detectedAt = System.currentTimeMillis()
                    saveToCache()
                    return country
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    _isDetecting.value = false
                    throw e
                }
                if (SdkLogger.isEnabled())
                    android.util.Log.e("DiditSDK", "[Geolocation] Failed to detect country from ${config.url}: ${e.message}")
            }
        }

        // All API methods failed, try fallback to device locale
        val deviceCountry = getDeviceLocaleCountry()
        if (SdkLogger.isEnabled())
            android.util.Log.e("DiditSDK", "[Geolocation] All APIs failed, using device locale fallback: $deviceCountry")
        // The locale fallback may be null. Storing null makes the cache check fail next time, so
        // every later call retries the APIs.
        _detectedCountry.value = deviceCountry
        _detectionAttempted.value = true
        _isDetecting.value = false
        detectedAt = System.currentTimeMillis()
        saveToCache()
        return deviceCountry
    }

    /**
     Reset detected country and clear cache
     */
    fun reset() {
        _detectedCountry.value = null
        _detectionAttempted.value = false
        _isDetecting.value = false
        detectedAt = null
        sessionToken = null
        clearCache()
    }

    /**
     Set session token to manage cache
     Clears cache if session changed
     */
    fun setSessionToken(token: String) {
        val currentToken = sessionToken
        // The first token after null is only stored. A different token wipes the country and cache
        // first.
        if (currentToken != null && currentToken != token) {
            // Session changed, reset geolocation data
            reset()
        }
        if (currentToken != token) {
            sessionToken = token
            // After a reset this persists the new token with no country and a 0 timestamp.
            saveToCache()
        }
    }

    /**
     Load cached country from SharedPreferences
     */
    private fun loadFromCache() {
        val sp = prefs ?: return

        val cachedCountry = sp.getString(KEY_DETECTED_COUNTRY, null)
        val cachedAt = sp.getLong(KEY_DETECTED_AT, 0L)

        // 0 is both the missing-key default and the value saveToCache writes when detectedAt is
        // null, so it means no timestamp.
        if (cachedCountry != null && cachedAt > 0) {
            val elapsed = System.currentTimeMillis() - cachedAt
            if (elapsed < CACHE_DURATION_MS) {
                _detectedCountry.value = cachedCountry
                detectedAt = cachedAt
                // The session token is restored only along with a fresh country. After expiry it
                // stays null, so the next setSessionToken stores the token without resetting.
                sessionToken = sp.getString(KEY_SESSION_TOKEN, null)
            } else {
                // Cache expired, clear it
                clearCache()
            }
        }
    }

    /**
     Save detected country to SharedPreferences
     */
    private fun saveToCache() {
        val sp = prefs ?: return

        sp.edit {
            // Writing a null country through SharedPreferences removes the key, so loadFromCache
            // then finds no cached country.
            putString(KEY_DETECTED_COUNTRY, _detectedCountry.value)
            putLong(KEY_DETECTED_AT, detectedAt ?: 0L)
            putString(KEY_SESSION_TOKEN, sessionToken)
        }
    }

    /**
     Clear cache from SharedPreferences
     */
    private fun clearCache() {
        val sp = prefs ?: return
        sp.edit {
            remove(KEY_DETECTED_COUNTRY)
            remove(KEY_DETECTED_AT)
            remove(KEY_SESSION_TOKEN)
        }
    }

    /**
     Fetch country from a specific API
     @param config API configuration with URL and extract function
     @return Two-letter country code or null
     */
    private suspend fun fetchCountry(config: GeoAPIConfig): String? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(config.url)
                .get()
                .build()

            val response = httpClient.newCall(request).execute()
            // Non-2xx statuses give null rather than an exception, so the loop moves to the next
            // API.
            if (!response.isSuccessful) { response.close(); return@withContext null }

            val body = response.body?.string() ?: return@withContext null
            config.extractCountry(body)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled())
                android.util.Log.e("DiditSDK", "[Geolocation] API request failed: ${e.message}")
            null
        }
    }

    /**
     Get country code from device locale (last resort fallback)
     @return Two-letter country code from device settings or null
     */
    private fun getDeviceLocaleCountry(): String? {
        val locale = Locale.getDefault()
        val countryCode = locale.country
        // The locale country may be empty, which yields null.
        return if (countryCode.length == 2) countryCode.uppercase() else null
    }
}
