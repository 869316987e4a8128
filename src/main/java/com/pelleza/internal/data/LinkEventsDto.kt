package com.pelleza.internal.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** The Link events that come with a response. */
@Serializable
internal class LinkEventsDto

/** The name under which the hand-written serializers use LinkEventsDto's serializer. */
internal val LinkEventsDtoSerializer: KSerializer<LinkEventsDto> = LinkEventsDto.serializer()
