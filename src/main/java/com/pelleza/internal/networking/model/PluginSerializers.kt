/*
 * Binds the serializers that the kotlinx-serialization plugin makes for metadata, config, wrapper,
 * fallback and OAuth redirect classes to the $$serializer names that the hand-written serializers
 * look up. Each is fetched once, when the file's top-level properties are first initialized, and
 * is then shared.
 */
package com.pelleza.internal.networking.model

import com.pelleza.internal.DeviceMetadata
import com.pelleza.internal.EmbeddedLinkTokenConfig
import com.pelleza.internal.LinkTokenConfig
import com.pelleza.internal.OAuthRedirectCompleteRequestDto
import com.pelleza.internal.OAuthRedirectCompleteResponseDto
import kotlinx.serialization.KSerializer

/*
 * The names under which the hand-written serializers of this package use the serializers that the
 * kotlinx-serialization plugin makes for these @Serializable classes.
 */
internal val `SdkMetadata$$serializer`: KSerializer<SdkMetadata> = SdkMetadata.serializer()
/**
 * These types live in com.pelleza.internal, one package up.
 */
internal val `DeviceMetadata$$serializer`: KSerializer<DeviceMetadata> = DeviceMetadata.serializer()
internal val `LinkTokenConfig$$serializer`: KSerializer<LinkTokenConfig> = LinkTokenConfig.serializer()
internal val `EmbeddedLinkTokenConfig$$serializer`: KSerializer<EmbeddedLinkTokenConfig> =
    EmbeddedLinkTokenConfig.serializer()
internal val `SubmitWrapperDto$$serializer`: KSerializer<SubmitWrapperDto> = SubmitWrapperDto.serializer()
internal val `WebviewFallback$$serializer`: KSerializer<WebviewFallback> = WebviewFallback.serializer()
/**
 * A second name for the same instance, not a new serializer, so both names read and write
 * WebviewFallback alike.
 */
internal val WebviewFallbackSerializer: KSerializer<WebviewFallback> = `WebviewFallback$$serializer`
internal val `OAuthRedirectCompleteRequestDto$$serializer`: KSerializer<OAuthRedirectCompleteRequestDto> =
    OAuthRedirectCompleteRequestDto.serializer()
internal val `OAuthRedirectCompleteResponseDto$$serializer`: KSerializer<OAuthRedirectCompleteResponseDto> =
    OAuthRedirectCompleteResponseDto.serializer()
