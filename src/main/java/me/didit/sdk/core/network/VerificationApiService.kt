/*
 * Declares the Retrofit calls made to the verification backend: reading the current session step,
 * creating a session, listing sandbox scenarios and arming one. Fixed paths resolve against the
 * Retrofit base URL, and each method returns the raw Response, so callers check isSuccessful and
 * body themselves.
 */
package me.didit.sdk.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

import me.didit.sdk.features.sandbox.SandboxArmPayload
import me.didit.sdk.features.sandbox.SandboxArmResponseRaw
import me.didit.sdk.features.sandbox.SandboxCatalogRaw
import me.didit.sdk.models.SessionCreationPayload
import me.didit.sdk.models.SessionCreationResponse
import me.didit.sdk.models.session.SessionStepRaw

/**
 * Retrofit service for the verification API.
 */
internal interface VerificationApiService {

    /**
     * When lang is null, Retrofit leaves out the lang query parameter.
     */
    @GET("/v1/session/current-step/")
    suspend fun getSessionStep(@Query("lang") lang: String? = null): Response<SessionStepRaw>

    /**
     * Creates a session at the given full URL.
     */
    @POST
    suspend fun createSession(
        @Url url: String,
        @Query("device_id") deviceId: String,
        @Body payload: SessionCreationPayload,
    ): Response<SessionCreationResponse>

    @GET("/v1/sandbox/scenarios/")
    suspend fun getSandboxScenarios(): Response<SandboxCatalogRaw>

    /**
     * Like createSession, this takes a full URL from the caller.
     */
    @POST
    suspend fun armSandboxScenario(
        @Url url: String,
        @Body payload: SandboxArmPayload,
    ): Response<SandboxArmResponseRaw>
}
