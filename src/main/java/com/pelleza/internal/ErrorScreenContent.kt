package com.pelleza.internal

/** What the error screen shows. */
internal data class ErrorScreenContent(
    val title: String,
    val message: String,
)
