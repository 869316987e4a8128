/*
 * Serializes the start request body; both the cellular device IP and verification ID are required.
 */
package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

 @Serializable
internal class ProveStartRequest(
    @SerialName("cellular_device_ip")
    val cellularDeviceIp: String,
    @SerialName("verification_id")
    val verificationId: String,
)
