/*
 * Collects five device-integrity signals and packages them into one nested map. The signals are
 * root files, hooking, debugger, emulator and an external camera. Each probe wraps its work in
 * runCatching, so an exception becomes null instead of propagating. makeIntegrityBlock leaves null
 * signals out of its section map rather than writing them as false. The probes share no state and
 * can run in any order; only the timestamp depends on the wall clock.
 */
package me.didit.sdk.core.integrity

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Debug
import me.didit.sdk.core.utils.DeviceInfo
import java.io.File
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

/**
 * On-device integrity signal collector.
 *
 * Five signals collected best-effort: a probe that throws contributes a
 * missing field rather than crashing.
 */
object DeviceIntegrity {

    /**
     * Any single existing path makes isRooted true. File.exists reports false, not an exception,
     * for a path the app cannot stat, so such a location reads as absent.
     */
    private val ROOT_BINARY_PATHS = listOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su",
        "/system/bin/magisk",
        "/sbin/magisk",
        "/data/adb/magisk",
        "/data/adb/modules",
    )

    /**
     * Matched as lowercase substrings anywhere in a line of /proc/self/maps, so any mapped file
     * path containing one of these words counts.
     */
    private val HOOKING_LIBRARY_MARKERS = listOf(
        "frida", "gadget", "xposed", "lspos", "substrate", "riru", "zygisk",
    )

    private val HOOKING_CLASS_NAMES = listOf(
        "de.robv.android.xposed.XposedBridge",
        "de.robv.android.xposed.XposedHelpers",
        "org.lsposed.lspd.core.Main",
    )

    fun isRooted(): Boolean? = runCatching {
        ROOT_BINARY_PATHS.any { File(it).exists() }
    }.getOrNull()

    fun isHookingDetected(): Boolean? = runCatching {
        for (name in HOOKING_CLASS_NAMES) {
            // The inner runCatching lets a missing class move on to the next name; without it, the
            // outer runCatching would turn the whole result into null.
            if (runCatching { Class.forName(name) }.isSuccess) return@runCatching true
        }
        val maps = File("/proc/self/maps")
        // Null here means unknown, which makeIntegrityBlock keeps distinct from false.
        if (!maps.canRead()) return@runCatching null
        maps.useLines { lines ->
            lines.any { line ->
                val lower = line.lowercase(Locale.ROOT)
                HOOKING_LIBRARY_MARKERS.any { lower.contains(it) }
            }
        }
    }.getOrNull()

    fun isDebuggerAttached(): Boolean? = runCatching {
        if (Debug.isDebuggerConnected()) return@runCatching true
        val statusFile = File("/proc/self/status")
        if (!statusFile.canRead()) return@runCatching null
        // TracerPid holds the PID of a tracing process, or 0 when none. For example,
        // "TracerPid:\t1234" parses to 1234, which is greater than 0, so the result is true. An
        // unparsable value becomes 0 and counts as not traced.
        statusFile.useLines { lines ->
            lines
                .filter { it.startsWith("TracerPid:") }
                .map { it.substringAfter(':').trim().toIntOrNull() ?: 0 }
                .any { it > 0 }
        }
    }.getOrNull()

    fun isEmulator(): Boolean? = runCatching {
        DeviceInfo.isRunningOnEmulator()
    }.getOrNull()

    /**
     * True when any camera reports [CameraCharacteristics.LENS_FACING_EXTERNAL]
     * facing or the external hardware level.
     */
    fun externalCaptureDevicePresent(context: Context): Boolean? = runCatching {
        // A missing camera service yields null, meaning unknown, rather than false.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: return@runCatching null
        manager.cameraIdList.any { id ->
            val characteristics = manager.getCameraCharacteristics(id)
            // Either condition alone is enough. A key the device does not report returns null,
            // which compares unequal and does not count.
            characteristics.get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_EXTERNAL ||
                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
        }
    }.getOrNull()

    /** Builds the integrity payload from the collected signals. */
    fun makeIntegrityBlock(context: Context): Map<String, Any?> {
        // A signal that couldn't be read is omitted rather than reported
        // as false.
        val security = LinkedHashMap<String, Any?>()
        isRooted()?.let { security["rootAccessible"] = it }
        isHookingDetected()?.let { security["hooking"] = it }
        isDebuggerAttached()?.let { security["debugger"] = it }

        val environment = LinkedHashMap<String, Any?>()
        isEmulator()?.let { environment["emulator"] = it }

        val capture = LinkedHashMap<String, Any?>()
        externalCaptureDevicePresent(context)?.let { capture["externalDevice"] = it }

        // Each section keeps insertion order, and a section whose probes all returned null is
        // still sent as an empty map.
        return mapOf(
            "schema_version" to 1,
            "platform" to "android",
            "sdk_version" to "4.5.2",
            "collected_at" to iso8601Now(),
            "security" to security,
            "environment" to environment,
            "capture" to capture,
        )
    }

    private fun iso8601Now(): String {
        val millis = System.currentTimeMillis()
        val sdf = java.text.SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.US,
        )
        // UTC makes the literal 'Z' suffix accurate, and the output has second precision. Each
        // call builds its own formatter, so concurrent calls share none.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(java.util.Date(millis))
    }

}
