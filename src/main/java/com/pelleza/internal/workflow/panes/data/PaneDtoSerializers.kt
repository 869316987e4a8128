package com.pelleza.internal.workflow.panes.data

import kotlinx.serialization.KSerializer

/** The names under which the hand-written serializers use the plugin's serializer of PaneDto. */
internal val `PaneDto$$serializer`: KSerializer<PaneDto> = PaneDto.serializer()
internal val PaneDtoSerializer: KSerializer<PaneDto> = `PaneDto$$serializer`
