package com.pelleza.internal

import com.pelleza.internal.networking.model.SdkMetadata

/** The body that starts a workflow. */
internal class WorkflowStartRequestDto(
    val sdkMetadata: SdkMetadata,
    val deviceMetadata: DeviceMetadata,
    val clientCapabilities: ClientCapabilities,
    val linkTokenConfig: LinkTokenConfig,
    val openStartedAt: String,
    val isEagerStart: Boolean,
)
