package me.didit.sdk.features.kyb

/**
 * Screens of the KYB flow. KybCoordinator switches between them and KybStepView shows the
 * matching screen; SENDING_LINKS and ASSOCIATED_PARTIES share one screen.
 */
enum class KybScreen {
    SEARCH,
    RESULTS,
    CONFIRMATION,
    MANUAL_ENTRY,
    PROCESSING,
    DOCUMENTS,
    KEY_PEOPLE_CONFIRMATION,
    SENDING_LINKS,
    ASSOCIATED_PARTIES,
}
