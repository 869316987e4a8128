package me.didit.sdk.models.kyb

/**
 * Entry of the optional beneficiaries list of [KybSubmitPayload]. The SDK submits the company data
 * without beneficiaries; key people go through [KybKeyPeopleSubmitPayload].
 */
class KybBeneficiaryInput
