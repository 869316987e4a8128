/*
 * Describes the SDK and host app, serialized under snake_case keys.
 */
package com.pelleza.internal.networking.model

import com.pelleza.internal.ClientType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

 /**
  * Callers must supply version and appPackageName; clientType defaults to ANDROID, the other
  * strings to empty and wrappingSdks to an empty list.
  */
 @Serializable
internal class SdkMetadata(
    @SerialName("client_type")
    val clientType: ClientType = ClientType.ANDROID,
    @SerialName("version")
    val version: String,
    @SerialName("commit")
    val commit: String = "",
    @SerialName("app_package_name")
    val appPackageName: String,
    @SerialName("android_app_hash")
    val androidAppHash: String = "",
    @SerialName("wrapping_sdks")
    val wrappingSdks: List<String> = listOf(),
)
