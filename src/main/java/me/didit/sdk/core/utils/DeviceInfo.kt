/*
 * Builds a description of the device, OS and host app, and turns it into JSON for session events.
 * current reads the Build constants, the package manager and the default locale, and calls
 * isRunningOnEmulator for the emulator flag. toJson serialises the result with Gson, using the
 * keys from the SerializedName annotations.
 */
package me.didit.sdk.core.utils

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Device and host-app description sent as the `device_info` part of every session event.
 */
internal data class DeviceInfo(
    @SerializedName("platform") val platform: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("sdk_int") val sdkInt: Int,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("app_package") val appPackage: String,
    @SerializedName("app_version") val appVersion: String?,
    @SerializedName("locale") val locale: String,
    @SerializedName("is_emulator") val isEmulator: Boolean
) {
    /**
     * A new Gson is made on each call. Fields are written under their snake_case keys, and a null
     * appVersion is left out because Gson skips null fields by default.
     */
    fun toJson(): String = Gson().toJson(this)

    companion object {
        fun current(context: Context): DeviceInfo {
            // A host app that cannot read its own package info sends a null version.
            val appVersion = runCatching {
                // If the lookup throws, getOrNull turns it into null. versionName can also be null
                // by itself.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            }.getOrNull()
            // Missing Build strings become empty strings, so appVersion is the only field that can
            // be null. The locale is a BCP 47 tag, such as en-US.
            return DeviceInfo(
                platform = "android",
                osVersion = Build.VERSION.RELEASE ?: "",
                sdkInt = Build.VERSION.SDK_INT,
                manufacturer = Build.MANUFACTURER ?: "",
                model = Build.MODEL ?: "",
                appPackage = context.packageName,
                appVersion = appVersion,
                locale = Locale.getDefault().toLanguageTag(),
                isEmulator = isRunningOnEmulator()
            )
        }

        /**
         * True when the build values carry the markers of the SDK emulator images or Genymotion.
         */
        fun isRunningOnEmulator(): Boolean {
            val fingerprint = Build.FINGERPRINT.orEmpty()
            val model = Build.MODEL.orEmpty()
            val product = Build.PRODUCT.orEmpty()
            val hardware = Build.HARDWARE.orEmpty()
            // A single marker is enough. For example, a fingerprint that starts with generic, or
            // hardware named ranchu, makes this true even if every other value looks like a real
            // phone.
            return fingerprint.startsWith("generic") ||
                fingerprint.contains("emulator") ||
                model.contains("Emulator") ||
                model.contains("Android SDK built for") ||
                Build.MANUFACTURER.orEmpty().contains("Genymotion") ||
                (Build.BRAND.orEmpty().startsWith("generic") && Build.DEVICE.orEmpty().startsWith("generic")) ||
                product.startsWith("sdk_") || product.contains("_sdk") || product == "google_sdk" ||
                hardware == "goldfish" || hardware == "ranchu"
        }
    }
}
