package me.didit.sdk.features.kyb.components

/**
 * Names three party sections: UBO, shareholder and representative.
 */
enum class PartySection {
    UBO,
    SHAREHOLDER,
    REPRESENTATIVE,
}
