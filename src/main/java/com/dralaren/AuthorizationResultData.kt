/*
 * Immutable pair of an optional access token and server auth code.
 */
package com.dralaren

data class AuthorizationResultData(
    val accessToken: String?,
    val serverAuthCode: String?
)
