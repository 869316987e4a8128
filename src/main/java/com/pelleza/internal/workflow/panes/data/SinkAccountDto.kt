package com.pelleza.internal.workflow.panes.data

import kotlinx.serialization.Serializable

/** An account in the result metadata. */
@Serializable
internal class SinkAccountDto
