/*
 * Suspends while the coordinator's submitKeyPeople handles the payload, so it must run inside a
 * coroutine.
 */
package me.didit.sdk.features.kyb.ui

import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload

internal suspend fun sendKeyPeople(
    coordinator: KybCoordinator,
    payload: KybKeyPeopleSubmitPayload,
) {
    coordinator.submitKeyPeople(payload)
}
