/*
 * Single-field wrapper that puts the Android platform identifier configuration under its own key,
 * so the JSON gains an extra object level.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.PlatformIdentifierConfiguration")
internal class PlatformIdentifierConfiguration(
    @SerialName("android_platform_identifier_configuration")
    val androidPlatformIdentifierConfiguration: AndroidPlatformIdentifierConfiguration,
)
