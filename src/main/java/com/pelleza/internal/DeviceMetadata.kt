package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The device metadata.
 * @property manufacturer The device manufacturer.
 * @property model The device model.
 * @property os The device operating system.
 * @property osVersion The device operating system version.
 * @property locale The device locale.
 * @property countryCode The country code.
 * @property languageCode The language code.
 * @property screenWidth The screen width.
 * @property screenHeight The screen height.
 */
@Serializable
@SerialName("com.pelleza.internal.networking.model.DeviceMetadata")
internal data class DeviceMetadata(
    val manufacturer: String,
    val model: String,
    val os: String,
    @SerialName("os_version")
    val osVersion: String,
    val locale: String,
    @SerialName("country_code")
    val countryCode: String,
    @SerialName("language_code")
    val languageCode: String,
    @SerialName("screen_width")
    val screenWidth: Int,
    @SerialName("screen_height")
    val screenHeight: Int
)
