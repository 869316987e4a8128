package me.didit.sdk.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit
import me.didit.sdk.core.integrity.DeviceIntegrity

/**
 * Generates device identifiers and the device fingerprint payload.
 *
 * ### Persistent ID (`persistent_device_id_v2`)
 *
 * A client-side UUID generated on first use and stored in SharedPreferences.
 *
 * ### Composite hash
 *
 * SHA-256 of stable hardware signals: platform, `Build.MANUFACTURER`,
 * `Build.BRAND`, `Build.MODEL`, `Build.DEVICE`, `Build.PRODUCT`,
 * `Build.HARDWARE`, `Build.BOARD`, and ABI list, truncated to 32 hex chars.
 */
object DeviceIdentifier {

    private const val PREF_NAME = "didit_sdk_prefs"
    private const val KEY_DEVICE_ID_LEGACY = "device_id"
    /**
     * The legacy and v2 keys hold separate random UUIDs in the same prefs file, and the payload
     * sends both.
     */
    private const val KEY_PERSISTENT_ID_V2 = "persistent_device_id_v2"

    /** Android ID value that some firmwares return as a placeholder; we treat it as absent. */
    private const val SSAID_FALLBACK_BUG_VALUE = "9774d56d682e549c"

    /**
     * Widevine DRM scheme UUID.
     */
    private val WIDEVINE_UUID: UUID = UUID(-1301668207276963122L, -6645017420763422227L)

    @Volatile
    private var cachedSsaid: String? = null

    @Volatile
    private var cachedWidevineId: String? = null

    /**
     * Cached composite hash. Hardware signals are immutable for the process
     * lifetime so one computation per process is sufficient.
     */
    @Volatile
    private var cachedCompositeHash: String? = null

    @Volatile
    private var cachedDeviceId: String? = null

    /**
     * Get or generate the legacy `device_id` stored in SharedPreferences.
     */
    fun getDeviceId(context: Context): String = cachedDeviceId ?: synchronized(this) {
        // Checking again inside the lock stops two first callers from generating and storing two
        // different UUIDs.
        cachedDeviceId ?: run {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.getString(KEY_DEVICE_ID_LEGACY, null) ?: run {
                val newId = UUID.randomUUID().toString()
                // apply() updates the in-memory prefs at once and writes to disk asynchronously.
                prefs.edit().putString(KEY_DEVICE_ID_LEGACY, newId).apply()
                newId
            }
        }.also { cachedDeviceId = it }
    }

    /**
     * Get or generate a persistent device ID stored in SharedPreferences.
     */
    fun getPersistentDeviceId(context: Context): String = cachedPersistentId ?: synchronized(this) {
        // This is the same double-checked pattern as getDeviceId, but it uses the v2 key.
        cachedPersistentId ?: run {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.getString(KEY_PERSISTENT_ID_V2, null) ?: run {
                val newId = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_PERSISTENT_ID_V2, newId).apply()
                newId
            }
        }.also { cachedPersistentId = it }
    }

    @Volatile
    private var cachedPersistentId: String? = null

    /**
     * Get the composite device hash (cached after first computation).
     */
    fun compositeHash(): String = cachedCompositeHash ?: synchronized(this) {
        // The build signals don't change within a process, so this hashes only once.
        cachedCompositeHash ?: computeDeviceClassCompositeHash(stableDeviceClassSignals())
            .also { cachedCompositeHash = it }
    }

    /**
     * Assemble the v2 fingerprint payload. Optionally includes a Play
     * Integrity token when [gcpProjectNumber] and [nonce] are not blank.
     */
    fun makePayload(context: Context, gcpProjectNumber: String = "", nonce: String = ""): Map<String, Any?> {
        // Entries keep insertion order. ssaid and widevine_id are present with null values when
        // unavailable.
        val payload: MutableMap<String, Any?> = mutableMapOf(
            "version" to 2,
            "schema" to "didit-fp-v2",
            "platform" to "android",
            "persistent_id" to getPersistentDeviceId(context),
            "legacy_id" to getDeviceId(context),
            "ssaid" to ssaid(context),
            "widevine_id" to widevineId(),
            "composite_hash" to compositeHash(),
            "hardware" to hardwareSignals(),
            "sdk_version" to "4.5.2",
            "integrity" to DeviceIntegrity.makeIntegrityBlock(context)
        )
        // Play Integrity: only when both the project number and the nonce are provided.
        if (gcpProjectNumber.isNotBlank() && nonce.isNotBlank()) {
            // A null token leaves the key out entirely rather than storing null.
            playIntegrityToken(context, gcpProjectNumber, nonce)?.let {
                payload["play_integrity_token"] = it
            }
        }
        return payload
    }

    /**
     * Opt-in Play Integrity token request, loaded reflectively. Returns
     * `null` on any failure path.
     */
    fun playIntegrityToken(context: Context, gcpProjectNumber: String, nonce: String): String? {
        // This check is repeated because callers can reach this public function without going
        // through makePayload.
        if (gcpProjectNumber.isBlank() || nonce.isBlank()) return null
        return try {
            // Play Integrity classes are looked up at runtime. When they are absent, the lookup
            // throws and the method returns null.
            val factoryCls = Class.forName("com.google.android.play.core.integrity.IntegrityManagerFactory")
            val createMethod = factoryCls.getMethod("create", Context::class.java)
            val manager = createMethod.invoke(null, context.applicationContext)

            val builderCls = Class.forName("com.google.android.play.core.integrity.IntegrityTokenRequest\$Builder")
            val builder = builderCls.getConstructor().newInstance()
            builderCls.getMethod("setNonce", String::class.java).invoke(builder, nonce)
            builderCls.getMethod("setCloudProjectNumber", Long::class.javaPrimitiveType)
                .invoke(builder, gcpProjectNumber.toLong())
            val request = builderCls.getMethod("build").invoke(builder)

            val managerIface = Class.forName("com.google.android.play.core.integrity.IntegrityManager")
            // getMethod matches parameter types exactly, so the superclass of the built request's
            // runtime class is used as the declared type.
            val task = managerIface.getMethod("requestIntegrityToken", request.javaClass.superclass)
                .invoke(manager, request)

            // Block up to 5s on the Task.
            val awaitMethod = Tasks::class.java.getMethod("await", Task::class.java,
                Long::class.javaPrimitiveType, TimeUnit::class.java)
            // This wait caps how long payload assembly can stall. A timeout or a failure thrown
            // through invoke ends in null.
            val response = awaitMethod.invoke(null, task, 5L, TimeUnit.SECONDS)

            val responseCls = Class.forName("com.google.android.play.core.integrity.IntegrityTokenResponse")
            val tokenMethod = responseCls.getMethod("token")
            tokenMethod.invoke(response) as? String
        } catch (e: Throwable) {
            null
        }
    }
    @Suppress("HardwareIds")
    @SuppressLint("HardwareIds")
    fun ssaid(context: Context): String? {
        // Only a usable hash is cached, so an absent or placeholder ID is queried again on every
        // call.
        cachedSsaid?.let { return it }
        return try {
            // SHA-256 of "<package>:<SSAID>", truncated to 32 hex chars.
            val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (raw.isNullOrEmpty() || raw == SSAID_FALLBACK_BUG_VALUE) {
                null
            } else {
                // Prefixing the package name makes the same Android ID hash differently per app.
                // 32 hex chars keep 128 of the 256 bits.
                val hashed = sha256("${context.packageName}:$raw").take(32)
                cachedSsaid = hashed
                hashed
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Widevine DRM-derived stable device identifier as a 32-hex-char prefix
     * of SHA-256. Returns `null` when Widevine is unavailable or fails.
     */
    fun widevineId(): String? {
        cachedWidevineId?.let { return it }
        return try {
            val drm = MediaDrm(WIDEVINE_UUID)
            val raw = try {
                drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            } finally {
                // release() runs in finally so the MediaDrm is freed even when the property read
                // throws.
                drm.release()
            }
            // The hex text of the raw bytes is hashed, not the bytes themselves. Changing this
            // would change every stored ID.
            val hex = raw.toHexString()
            sha256(hex).take(32).also { cachedWidevineId = it }
        } catch (_: Throwable) {
            null // MediaDrmException, IllegalStateException, etc.
        }
    }

    /**
     * FINGERPRINT, SDK_INT and RELEASE change with OS updates, which is why they stay out of the
     * composite hash.
     */
    private fun hardwareSignals(): Map<String, Any> = mapOf(
        "manufacturer" to Build.MANUFACTURER,
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "device" to Build.DEVICE,
        "product" to Build.PRODUCT,
        "hardware" to Build.HARDWARE,
        "board" to Build.BOARD,
        "fingerprint" to Build.FINGERPRINT,
        "sdk_int" to Build.VERSION.SDK_INT,
        "release" to Build.VERSION.RELEASE,
        "abi_list" to Build.SUPPORTED_ABIS.joinToString(",")
    )

    /**
     * Stable Android hardware class identity.
     * No `Build.FINGERPRINT`, app build id, SDK int, or OS release.
     */
    private fun stableDeviceClassSignals(): Map<String, String?> = mapOf(
        "platform" to "android",
        "manufacturer" to Build.MANUFACTURER,
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "device" to Build.DEVICE,
        "product" to Build.PRODUCT,
        "hardware" to Build.HARDWARE,
        "board" to Build.BOARD,
        "abi_list" to Build.SUPPORTED_ABIS?.joinToString(",")
    )

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        return hashBytes.toHexString()
    }

    /**
     * Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" and not a negative index.
     */
    private fun ByteArray.toHexString(): String {
        val hexChars = CharArray(size * 2)
        for (i in indices) {
            val v = this[i].toInt() and 0xFF
            hexChars[i * 2] = "0123456789abcdef"[v ushr 4]
            hexChars[i * 2 + 1] = "0123456789abcdef"[v and 0x0F]
        }
        return String(hexChars)
    }
}
