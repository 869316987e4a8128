package me.didit.sdk.core.network

/**
 * Exception carrying the HTTP status code of a failed request so callers
 * can decide how to respond.
 */
internal class ApiException(
    val statusCode: Int,
    override val message: String
) : Exception(message) {
    /**
     * This uses the same 403 rule as ApiError.isForbidden, applied to this separate type.
     */
    val isForbidden: Boolean get() = statusCode == 403
}
