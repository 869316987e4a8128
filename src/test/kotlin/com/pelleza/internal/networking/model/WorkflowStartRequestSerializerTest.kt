/*
 * Decodes a workflow start request from snake_case JSON, checks nested and defaulted fields, and
 * re-encodes it to compare against the input. A second test checks that ClientEvent reports its
 * missing required key and defaults an optional one.
 */
package com.pelleza.internal.networking.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkflowStartRequestSerializerTest {
    @Test
    fun roundTripsAStartRequest() {
        val body = """
            {"sdk_metadata":{"version":"4.1.0","app_package_name":"com.example.host"},
             "device_metadata":{"manufacturer":"Google","model":"Pixel 8","os":"android","os_version":"14",
               "locale":"en_US","country_code":"US","language_code":"en","screen_width":1080,"screen_height":2400},
             "client_capabilities":{"disable_custom_tabs":true},
             "link_token_configuration":{"link_token":"link-sandbox-1","link_open_id":"open-1","link_persistent_id":"p-1",
               "platform_identifier_configuration":{"android_platform_identifier_configuration":{"android_id":"a1b2"}}},
             "open_started_at":"2024-05-01T10:00:00Z"}
        """

        val request = Json.decodeFromString(`WorkflowStartRequest$$serializer`, body)

        assertEquals("com.example.host", request.sdkMetadata.appPackageName)
        assertEquals("a1b2", request.linkTokenConfig.platformIdentifierConfiguration.androidPlatformIdentifierConfiguration.androidId)
        // The body sets disable_custom_tabs; the two checks after it read keys that are absent
        // from the body, so they pass only if those fields default to true.
        assertTrue(request.clientCapabilities.disableCustomTabs)
        // absent keys take their defaults
        assertTrue(request.clientCapabilities.supportsEagerStart)
        assertTrue(request.isEagerStart)
        // Comparing parsed trees ignores key order and whitespace. Equality also needs the
        // defaulted fields to be left out when encoding, which the default Json configuration
        // does, since it does not encode default values.
        assertEquals(Json.parseToJsonElement(body), Json.parseToJsonElement(Json.encodeToString(`WorkflowStartRequest$$serializer`, request)))
    }

    @Test
    fun clientEventNamesItsMissingRequiredKey() {
        // runCatching keeps the decoding error so that its type and its list of missing keys can
        // be checked.
        val error = runCatching {
            Json.decodeFromString(`ClientEvent$$serializer`, """{"workflow_session_id":"s-1","back":{}}""")
        }.exceptionOrNull()

        assertTrue(error is MissingFieldException)
        // Only client_published_at is named even though workflow_session_id is also absent, so the
        // session id is optional.
        assertEquals(listOf("client_published_at"), (error as MissingFieldException).missingFields)

        val event = Json.decodeFromString(`ClientEvent$$serializer`, """{"client_published_at":"t","back":{}}""")
        // An absent workflow_session_id decodes to an empty string, not null.
        assertEquals("", event.workflowSessionId)
        assertNotNull(event.back)
    }
}
