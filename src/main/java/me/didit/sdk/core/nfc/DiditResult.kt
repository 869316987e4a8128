package me.didit.sdk.core.nfc

/**
 * What an [NfcStepRenderer] hands to `onComplete` when its step ends. The NFC module creates it;
 * the flow only reacts to the call and then asks the backend for the next step.
 */
public open class DiditResult
