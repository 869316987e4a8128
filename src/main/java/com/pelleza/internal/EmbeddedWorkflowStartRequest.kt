// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`EmbeddedWorkflowStartRequest$$serializer`
import com.pelleza.internal.networking.model.SdkMetadata
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The start request of an embedded workflow, built by its serializer: bit n of seen0 tells that
 * element n was read. All five are required.
 */
@OptIn(InternalSerializationApi::class)
internal class EmbeddedWorkflowStartRequest(
    seen0: Int,
    sdkMetadata: SdkMetadata?,
    deviceMetadata: DeviceMetadata?,
    clientCapabilities: ClientCapabilities?,
    embeddedLinkTokenConfig: EmbeddedLinkTokenConfig?,
    openStartedAt: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1F != 0x1F) {
            throwMissingFieldException(seen0, 0x1F, `EmbeddedWorkflowStartRequest$$serializer`.descriptor)
        }
    }

    val sdkMetadata: SdkMetadata = sdkMetadata!!
    val deviceMetadata: DeviceMetadata = deviceMetadata!!
    val clientCapabilities: ClientCapabilities = clientCapabilities!!
    val embeddedLinkTokenConfig: EmbeddedLinkTokenConfig = embeddedLinkTokenConfig!!
    val openStartedAt: String = openStartedAt!!
}
