package me.didit.sdk.features.poa

import android.util.Log
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.POADocumentType
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Holds the POA screen state. The selected type and country are null until start() auto-fills them
 * or didSelectDocument() sets them, and reset() clears them again.
 */
class PoaCoordinator : ViewModel() {
    // MARK: - State

    private val _currentScreen = MutableStateFlow(PoaScreen.SELECT)
    val currentScreen: StateFlow<PoaScreen> = _currentScreen.asStateFlow()

    private val _selectedDocumentType = MutableStateFlow<POADocumentType?>(null)
    val selectedDocumentType: StateFlow<POADocumentType?> = _selectedDocumentType.asStateFlow()

    private val _selectedCountryCode = MutableStateFlow<String?>(null)
    val selectedCountryCode: StateFlow<String?> = _selectedCountryCode.asStateFlow()

    /** Lazily initialized on first access (requires DiditSdk to have been initialized) */
    val uploadManager: PoaUploadManager by lazy {
        // Resolved on first access, not at construction, so the coordinator can exist before the
        // SDK context does; reading it while the context is null throws IllegalStateException.
        val context = DiditSdk.applicationContext
            ?: error("DiditSdk must be initialized before using PoaCoordinator")
        PoaUploadManager(context)
    }

    /** Session step data for determining auto-skip behavior */
    private var sessionStepData: SessionStepData? = null

    // MARK: - External Callback

    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    // MARK: - Public API

    /**
     * Set the completion callback.
     * Called when the entire POA flow is complete.
     */
    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        onComplete = callback
    }

    /**
     * Set the completion callback with a full NextStepResponse when available.
     */
    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        onResponse = callback
    }

    /**
     * Start the POA flow.
     *
     * If exactly one country and one document type are allowed, the selection is
     * filled in automatically and the upload screen is shown; otherwise the
     * selection screen is shown.
     *
     * @param stepData Optional session step data. If null, retrieves from [DiditSdk.sessionStepData].
     */
    fun start(stepData: SessionStepData? = null) {
        // Use provided stepData or fall back to DiditSdk stored data
        this.sessionStepData = stepData ?: DiditSdk.sessionStepData

        // The step data is kept even without allowed-documents info, because canGoBack reads it
        // later.
        val poaDocumentsAllowed = this.sessionStepData?.poaDocumentsAllowed

        // Auto-skip selection screens if only one option available
        if (poaDocumentsAllowed != null && poaDocumentsAllowed.isSingleOption) {
            val singleOption = poaDocumentsAllowed.singleOptionData

            // isSingleOption alone is not enough; without singleOptionData the flow falls through
            // to SELECT.
            if (singleOption != null) {
                _selectedCountryCode.value = singleOption.first
                _selectedDocumentType.value = singleOption.second

                if (SdkLogger.isEnabled()) {
                    Log.i(
                        "DiditSDK",
                        "[PoaCoordinator] Auto-skipping selection: single country (${singleOption.first}) and single document (${singleOption.second})"
                    )
                }

                // The selections are assigned before the screen switch, so code reacting to UPLOAD
                // finds them already set.
                _currentScreen.value = PoaScreen.UPLOAD
                return
            }
        }

        // Multiple options or no allowed-documents info - show selection screen
        _currentScreen.value = PoaScreen.SELECT
    }

    /**
     * Complete the POA flow.
     * Called when the POA step is finished successfully.
     *
     * @param nextStep The next step to navigate to.
     */
    fun complete(nextStep: SessionCurrentStep) {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[PoaCoordinator] POA step complete, next step: $nextStep")
        }

        // With no callback set, the call only logs.
        onComplete?.invoke(nextStep)
    }

    /**
     * Complete the POA flow with a full NextStepResponse.
     * If no response callback is set, falls back to nextStepEnum.
     *
     * @param response The next step response to navigate to.
     */
    fun complete(response: NextStepResponse) {
        if (SdkLogger.isEnabled()) {
            Log.i(
                "DiditSDK",
                "[PoaCoordinator] POA step complete, next step: ${response.nextStepEnum}"
            )
        }

        // invoke returns Unit, which is non-null, so a set onResponse suppresses onComplete. With
        // neither callback set, nothing is notified.
        onResponse?.invoke(response) ?: onComplete?.invoke(response.nextStepEnum)
    }

    /**
     * Called when user selects a document type.
     * Only stores the selection and navigates to upload screen.
     */
    fun didSelectDocument(type: POADocumentType, countryCode: String) {
        _selectedDocumentType.value = type
        _selectedCountryCode.value = countryCode

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[PoaCoordinator] Selected: ${type.value}, country: $countryCode")
        }

        _currentScreen.value = PoaScreen.UPLOAD
    }

    /**
     * Whether back navigation should be visible.
     * Only possible from the upload screen when the selection was not auto-skipped.
     */
    val canGoBack: Boolean
        get() = when (_currentScreen.value) {
            PoaScreen.SELECT -> false
            PoaScreen.UPLOAD -> {
                // Null allowed-documents info keeps back hidden even though SELECT was shown, so
                // only a known multi-option list enables it.
                val allowed = sessionStepData?.poaDocumentsAllowed
                // Only show back button if there was more than one option to choose from
                allowed != null && !allowed.isSingleOption
            }
        }

    /**
     * Go back to the previous screen.
     */
    fun goBack() {
        when (_currentScreen.value) {
            PoaScreen.SELECT -> {} // Cannot go back from select screen
            PoaScreen.UPLOAD -> {
                // Delegates to canGoBack, so goBack does nothing after an auto-skip.
                if (canGoBack) {
                    _currentScreen.value = PoaScreen.SELECT
                }
            }
        }
    }

    /**
     * Clean up resources.
     */
    public override fun onCleared() {
        super.onCleared()

        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[PoaCoordinator] ViewModel cleared")
        }
    }

    /**
     * Reset the coordinator state.
     * Note: This does not clear callbacks.
     */
    fun reset() {
        _currentScreen.value = PoaScreen.SELECT
        _selectedDocumentType.value = null
        _selectedCountryCode.value = null
        sessionStepData = null
        // This reads uploadManager, which creates it if it was never accessed, so reset() also
        // needs an initialized DiditSdk.
        uploadManager.reset()
    }
}
