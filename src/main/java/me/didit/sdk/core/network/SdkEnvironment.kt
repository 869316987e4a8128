/*
 * Pairs each backend tier with its verification API base URL and its web base URL.
 */
package me.didit.sdk.core.network

enum class SdkEnvironment(
    val verificationBaseUrl: String,
    val webBaseUrl: String
) {
    PRODUCTION("https://verification.sdk.example", "https://verify.sdk.example"),
    STAGING("https://verification.staging.sdk.example", "https://verify.staging.sdk.example")
}
