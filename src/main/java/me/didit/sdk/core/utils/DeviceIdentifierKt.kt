/*
 * Joins sorted key:value pairs with '|' and hashes them, keeping a 32-hex-char SHA-256 prefix;
 * DeviceIdentifier.compositeHash passes stable hardware signals here.
 */
@file:JvmName("DeviceIdentifierKt")

package me.didit.sdk.core.utils

import java.security.MessageDigest

fun computeDeviceClassCompositeHash(stable: Map<String, String?>): String {
    // Entries are sorted by key so the canonical string is order-independent.
    val canonical = stable.toSortedMap().entries.joinToString("|") { "${it.key}:${it.value ?: ""}" }
    val digest = MessageDigest.getInstance("SHA-256")
    val hashBytes = digest.digest(canonical.toByteArray(Charsets.UTF_8))
    // Two lowercase hex digits per byte, high nibble first: 0xA3 becomes 'a3'.
    val hexChars = CharArray(hashBytes.size * 2)
    for (i in hashBytes.indices) {
        val v = hashBytes[i].toInt() and 0xFF
        hexChars[i * 2] = "0123456789abcdef"[v ushr 4]
        hexChars[i * 2 + 1] = "0123456789abcdef"[v and 0x0F]
    }
    return String(hexChars).take(32)
}
