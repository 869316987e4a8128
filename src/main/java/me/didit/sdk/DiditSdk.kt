/*
 * Runs a process-wide identity verification session and holds its shared state in one singleton.
 * initialize stores the application context and builds the API service; either startVerification
 * overload then applies the configuration, resets per-session modules, and uses coroutines to move
 * the state flow through CreatingSession or Loading to Ready or Error. Once Ready,
 * launchVerificationUI opens the verification screen, and completeVerification clears the session
 * and hands the result to the stored callback. Separate suspend functions fetch or submit
 * transactions and may open the wallet-ownership screen, which presentWalletOwnership can also
 * show directly. initialize must run before any of these.
 */
package me.didit.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import com.google.gson.JsonParser

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import me.didit.sdk.core.localization.SupportedLanguage
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.VerificationApiService
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.GeolocationManager
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.sandbox.SandboxCatalogRepository
import me.didit.sdk.models.SessionCreationPayload
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.transactions.DiditTransactionOptions
import me.didit.sdk.transactions.DiditTransactionPayload
import me.didit.sdk.transactions.DiditTransactionResult
import me.didit.sdk.transactions.TransactionActionLauncher
import me.didit.sdk.transactions.TransactionApi
import me.didit.sdk.ui.VerificationActivity
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.ValtatixAppKit
import me.didit.sdk.walletownership.WalletOwnershipActivity

/**
 * DiditSdk - Main entry point for the Didit SDK
 */
object DiditSdk {

	// ========================================================================
	// Public Properties & Functions
	// ========================================================================

    /**
     * Hello World function to test SDK integration
     */
	fun getMessage(): String = "Hello from Didit SDK v1.0"

    /**
	 * Initializes the SDK - call once at app startup
	 */
	fun initialize(context: Context) {
		// A repeated call returns here and keeps the first context and service. The flag is set
		// only after every setup step succeeds, so an exception during setup leaves the SDK
		// uninitialized, and a later call runs setup again.
		if (isInitialized) {
			if (SdkLogger.isEnabled()) {
				Log.w(TAG, "DiditSdk already initialized")
			}
			return
        }

		// Storing the application context rather than the argument means this singleton never
		// holds on to an Activity that was passed in.
		applicationContext = context.applicationContext

		// Initialize API client
		ApiClient.initialize(context.applicationContext)
		// The service is built only once. Each network path below uses a null-safe call on it and
		// reports "API service not available" if it is still null.
		apiService = ApiClient.createService(VerificationApiService::class.java)

		// Initialize geolocation manager
		GeolocationManager.initialize(context.applicationContext)

		isInitialized = true

		if (SdkLogger.isEnabled()) {
			Log.i(TAG, "DiditSdk initialized")
		}
	}

    /**
	 * Starts verification with a session token
	 */
	fun startVerification(
		token: String,
        configuration: Configuration? = null,
		onResult: (VerificationResult) -> Unit
	) {
		// When not initialized, the failure goes to the callback with NotInitialized instead of
		// being thrown, and the state flow is left as it was.
		if (!ensureInitialized(onResult)) return

		// A null argument becomes DEFAULT, so settings from an earlier start never carry over. The
		// callback from any earlier unfinished start is overwritten and is never invoked.
		this.configuration = configuration ?: Configuration.DEFAULT
		this.onComplete = onResult

		// Must follow the assignment above, because applyConfiguration reads the configuration
		// field and not the argument.
		applyConfiguration()

        // Reset all module states for new session
		FeatureTrackingState.reset()
        // The theme is reset before any new session step can apply its white label, so branding
        // from the previous session is dropped.
        ThemeManager.reset()
        SandboxCatalogRepository.reset()

        // Store session token and configure API client
        this.sessionToken = token
        // The token goes to the API client before fetchSessionStep is launched, because the step
        // request takes only a language argument.
        ApiClient.setSessionToken(token)

        // Pass the session token to geolocation and detect the country
        scope.launch {
            // Inside this coroutine the token is handed over before detection starts. The whole
            // block runs alongside the step fetch and does not gate it.
            GeolocationManager.setSessionToken(token)
            GeolocationManager.detectCountry()
        }
        // Set synchronously so observers see Loading before the launched fetch can replace it with
        // Ready or Error.
        _state.value = DiditSdkState.Loading

        // Fetch session step
        fetchSessionStep()
    }

    /**
	 * Starts verification with a workflow ID
	 */
	fun startVerification(
		workflowId: String,
		vendorData: String? = null,
        configuration: Configuration? = null,
		onResult: (VerificationResult) -> Unit
	) {
		// Same guard as the token overload: the failure reaches the callback and nothing else
		// changes.
		if (!ensureInitialized(onResult)) return

		this.configuration = configuration ?: Configuration.DEFAULT
		this.onComplete = onResult

		applyConfiguration()

        // Reset all module states for new session
		FeatureTrackingState.reset()
        ThemeManager.reset()
        SandboxCatalogRepository.reset()

        scope.launch {
            // No session token exists yet on this path, so country detection starts without one
            // being given to the geolocation manager.
            GeolocationManager.detectCountry()
        }
        // Stays CreatingSession until createSessionAndStart sets Ready, Loading, Error, or Idle on
        // a retry block.
        _state.value = DiditSdkState.CreatingSession

        // Create session
        createSessionAndStart(workflowId, vendorData)
    }

	/**
	 * Only acts on a non-null configuration. Both start paths always assign one before calling
	 * this. Logging is switched first so that the font messages below follow the new setting.
	 */
	private fun applyConfiguration() {
		configuration?.let { config ->
			// Apply logging setting
			SdkLogger.setEnabled(config.loggingEnabled)

			// Apply custom font
            if (config.fontFamily != null) {
                // With no stored context, the font step is skipped without any log line.
                val context = applicationContext
                if (context != null) {
                    try {
                        // Try to load font from resources
                        val resId = context.resources.getIdentifier(
							config.fontFamily,
                            "font",
                            context.packageName
                        )
                        // getIdentifier returns 0 when no font resource of that name exists in the
                        // host app's package. In that case only a warning is logged, and the
                        // current typography is left unchanged.
                        if (resId != 0) {
                            val fontFamily = FontFamily(
                                Font(resId)
                            )
                            DiditTypography.setFontFamily(fontFamily)
                            if (SdkLogger.isEnabled()) {
                                Log.i(TAG, "Custom font applied: ${config.fontFamily}")
                            }
                        } else {
                            if (SdkLogger.isEnabled()) {
                                Log.w(TAG, "Font resource not found: ${config.fontFamily}")
                            }
						}
                    } catch (e: Exception) {
                        // Any exception from the lookup or from building the font is logged and
                        // swallowed. The summary log below still runs.
                        if (SdkLogger.isEnabled()) {
                            Log.e(TAG, "Failed to apply custom font: ${e.message}")
                        }
                    }
				}
            } else {
                // Reset to default font
                DiditTypography.resetFont()
            }

            // A missing font is shown as "default" here. The case of a named font that failed to
            // load is not distinguished in this line.
            if (SdkLogger.isEnabled()) {
                Log.d(TAG, "Configuration applied: logging=${config.loggingEnabled}, font=${config.fontFamily ?: "default"}")
			}
        }
	}

	/**
	 * Builds a session on the server for a workflow, then either loads the embedded step directly
	 * or falls back to fetchSessionStep. Every failure ends in handleError, except a retry block,
	 * which completes the verification.
	 */
	private fun createSessionAndStart(
		workflowId: String,
		vendorData: String?
	) {
		scope.launch {
			try {
				// This cannot normally be null once the guard in startVerification has passed, but
				// the check keeps the coroutine from dereferencing it.
				val context = applicationContext
				if (context == null) {
					handleError("Application context not available")
					return@launch
				}

				// Generate device ID
				val deviceId = DeviceIdentifier.getDeviceId(context)

				// Get client payload with device info
                val clientPayload = DeviceIdentifier.makePayload(context)

                // Get language from configuration or device locale
                val languageCode = configuration?.languageLocale?.code
					?: SupportedLanguage.fromDeviceLocale().code

				// The workflow id is placed into the endpoint path, and the full URL is passed to
				// the service call.
				val endpoint = ApiConfig.url(ApiConfig.Endpoints.workflowSession(workflowId))

				if (SdkLogger.isEnabled()) {
                    Log.i(TAG, "[createSession] POST $endpoint")
                }

                val payload = SessionCreationPayload(
                    vendorData = vendorData,
                    language = languageCode,
                    fingerprintV2 = clientPayload
                )

				if (SdkLogger.isEnabled()) {
					Log.d(TAG, "[createSession] Payload: lang=$languageCode, vendorData=$vendorData")
				}

                // A null service yields a null response, which the next check turns into an Error
                // state.
                val response = apiService?.createSession(
                    url = endpoint,
                    deviceId = deviceId,
                    payload = payload
                )

				if (response == null) {
                    handleError("API service not available")
                    return@launch
                }

                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        // Check if user is retry-blocked
                        val blockedStatuses = setOf("Declined", "Expired", "Abandoned", "Kyc Expired")
                        // Blocking needs canRetry to be explicitly false; null or true lets the
                        // session proceed. For example, canRetry=false with status "Expired" is
                        // blocked, while canRetry=false with status "Approved" continues on to
                        // store the token.
                        val isRetryBlocked = data.canRetry == false && data.status in blockedStatuses

                        if (isRetryBlocked) {
                            if (SdkLogger.isEnabled()) {
                                Log.w(TAG, "[createSession] User is retry-blocked (status: ${data.status}, attempts: ${data.retryAttemptsUsed}/${data.maxRetryAttempts})")
                            }
                            // completeVerification sets Idle right after this, so the Error value
                            // is replaced at once. The reported session status is DECLINED
                            // whatever the server status was, such as "Abandoned".
                            _state.value = DiditSdkState.Error("Maximum verification attempts reached")
                            completeVerification(
                                VerificationResult.Failed(
                                    error = VerificationError.RetryBlocked,
                                    session = SessionData(
                                        sessionId = data.sessionId,
                                        status = VerificationStatus.DECLINED
                                    )
                                )
                            )
                            return@launch
                        }

                        // Store session token
                        sessionToken = data.sessionToken
                        // The server-issued token replaces any previous one, both on this object
                        // and on the API client, so the follow-up step fetch is made under the new
                        // session.
                        ApiClient.setSessionToken(data.sessionToken)

                        if (SdkLogger.isEnabled()) {
                            Log.i(TAG, "[createSession] Success - session: ${data.sessionId}")
                        }

                        // If session_step is included, we can skip the fetchSessionStep call
                        if (data.sessionStep != null) {
                            // When the step is embedded, it is converted exactly as
                            // fetchSessionStep does, and the second request is skipped. The white
                            // label is applied before Ready so the UI opens already themed.
                            sessionStepData = SessionStepData.from(data.sessionStep)

                            // Apply white label
                            sessionStepData?.whiteLabel?.let { wl ->
                                if (SdkLogger.isEnabled()) {
                                    Log.d(TAG, "Applying white label (optimized): isActive=${wl.isActive}, appName=${wl.appName}")
                                }
                                ThemeManager.applyWhiteLabel(wl)
                            }

                            _state.value = DiditSdkState.Ready
                            if (SdkLogger.isEnabled()) {
                                Log.i(TAG, "Session step loaded (optimized): ${sessionStepData?.currentStep}")
                            }
                        } else {
                            // Session step not included, fetch it separately
                            _state.value = DiditSdkState.Loading
                            fetchSessionStep()
                        }
                    } else {
                        handleError("Empty response from server")
                    }
                } else {
                    val errorCode = response.code()
                    // The error body is read once here and reused for the log, the JSON parse and
                    // the fallback message.
                    val errorBody = response.errorBody()?.string() ?: "Unknown error"

                    if (SdkLogger.isEnabled()) {
                        Log.e(TAG, "[createSession] Failed with status $errorCode - Response: $errorBody")
                    }

                    // Try to parse error message from response
                    val errorMessage = try {
                        // The keys "detail", "message" and "error" are tried in that order, and
                        // the first string found wins. A non-JSON body, a non-object, or a
                        // non-string value throws and gives null. For example, {"detail":"Workflow
                        // disabled"} gives "Workflow disabled", while an HTML 404 page gives
                        // "Failed to create session (404): <html…".
                        val json = JsonParser.parseString(errorBody).asJsonObject
                        json.get("detail")?.asString
                            ?: json.get("message")?.asString
                            ?: json.get("error")?.asString
                    } catch (_: Exception) {
                        null
                    }

                    handleError(errorMessage ?: "Failed to create session ($errorCode): $errorBody")
				}
			} catch (e: Exception) {
				// handleError only logs and sets the state flow, so on this and the other error
				// paths the onComplete callback is not called. Observers of state see the Error.
				if (SdkLogger.isEnabled()) {
					Log.e(TAG, "Failed to create session: ${e.message}")
                }
                handleError(e.message ?: "Network error", VerificationError.NetworkError)
            }
		}
	}

	// ========================================================================
	// Internal Functions
	// ========================================================================

	private fun ensureInitialized(onResult: (VerificationResult) -> Unit): Boolean {
		// Returns false after reporting NotInitialized to the given callback. Callers must stop on
		// false.
		if (!isInitialized) {
			if (SdkLogger.isEnabled()) {
				Log.e(TAG, "DiditSdk not initialized. Call DiditSdk.initialize() first.")
			}
			onResult(
				VerificationResult.Failed(
					error = VerificationError.NotInitialized,
					session = null
                )
			)
			return false
        }
		return true
	}

	/**
	 * Loads the current step for the stored session using the language chosen by configuration or
	 * device locale. On success it stores the step, applies white-label theming, and sets Ready.
	 */
	internal fun fetchSessionStep() {
		scope.launch {
			try {
				// Get language from configuration or device locale
				val languageCode = configuration?.languageLocale?.code
					?: SupportedLanguage.fromDeviceLocale().code

				if (SdkLogger.isEnabled()) {
					Log.d(TAG, "Fetching session step with lang=$languageCode")
				}

				// No token is passed here, so this request relies on the token set earlier on the
				// API client.
				val response = apiService?.getSessionStep(lang = languageCode)

				if (response == null) {
                    handleError("API service not available")
                    return@launch
                }

                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        // Parse and store session step data
                        sessionStepData = SessionStepData.from(data)

                        // Apply white label
                        sessionStepData?.whiteLabel?.let { wl ->
                            if (SdkLogger.isEnabled()) {
                                Log.d(TAG, "Applying white label: isActive=${wl.isActive}, appName=${wl.appName}")
                            }
                            ThemeManager.applyWhiteLabel(wl)
                        }

                        _state.value = DiditSdkState.Ready
                        if (SdkLogger.isEnabled()) {
                            Log.i(TAG, "Session step loaded: ${sessionStepData?.currentStep}")
                        }
					} else {
						handleError("Empty response from server")
					}
				} else {
					val errorBody = response.errorBody()?.string() ?: "Unknown error"
                    val httpCode = response.code()

					// Handle specific error codes
					when (httpCode) {
						// Only 403 is treated as an expired session. Every other failure code
						// includes the body, for example 500 gives "API error (500): Internal
						// Server Error".
						403 -> handleError("Session expired", VerificationError.SessionExpired)
                        else -> handleError("API error ($httpCode): $errorBody")
                    }
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) {
                    Log.e(TAG, "Failed to fetch session step: ${e.message}")
                }
                // A thrown exception with no message is reported as "Network error".
                handleError(e.message ?: "Network error", VerificationError.NetworkError)
            }
        }
    }

	/**
	 * Logs and then publishes the message as the Error state. It does not clear session fields or
	 * invoke the result callback.
	 */
	internal fun handleError(message: String, error: VerificationError? = null) {
		if (SdkLogger.isEnabled()) {
			Log.e(TAG, message)
		}
		_state.value = DiditSdkState.Error(message)
	}

	/**
	 * Replaces the stored step and re-applies any white label, but leaves the state flow
	 * untouched, so observers are not notified through state.
	 */
	internal fun updateSessionStepData(data: SessionStepData) {
		sessionStepData = data

		// Apply white label if present
        data.whiteLabel?.let { wl ->
            ThemeManager.applyWhiteLabel(wl)
        }

        if (SdkLogger.isEnabled()) {
            Log.d(TAG, "Session step data updated: step=${data.currentStep}, status=${data.status}")
        }
    }

    /**
     * Ends the session: the state returns to Idle, session-scoped fields and the client token are
     * cleared, and tracking is reset. Theme and sandbox data are reset only on the next start.
     */
    internal fun completeVerification(result: VerificationResult) {
        if (SdkLogger.isEnabled()) {
            Log.i(TAG, "Verification completed: $result")
        }

        _state.value = DiditSdkState.Idle
        sessionToken = null
        sessionStepData = null
        selectedDocumentCountry = null

		// Clear API client session token
        ApiClient.setSessionToken(null)

        // Reset all module states for next session
        FeatureTrackingState.reset()

        // The callback runs last, after all clearing, so a callback that starts a new verification
        // begins from a clean state.
        val callback = onComplete
        // Cleared before the call, so one start delivers at most one result.
        onComplete = null
        callback?.invoke(result)
    }

	internal fun getBaseLanguageCode(): String {
		// Drops any region part; "pt-BR" becomes "pt", and "en" is returned unchanged.
		return getLanguageCode().substringBefore("-")
    }

    internal fun getLanguageCode(): String {
		// An explicit configured language wins. Otherwise the supported language matching the
		// device locale is used, and this same rule feeds every request above.
		return configuration?.languageLocale?.code ?: SupportedLanguage.fromDeviceLocale().code
	}

	internal val sdkLocale: Locale get() {
        val languageCode = getLanguageCode()
        // Splits on "-" and uses the first two parts; "en-US" becomes Locale("en", "US"), while
        // "fr" becomes a language-only Locale("fr").
        return if (languageCode.contains("-")) {
            val parts = languageCode.split("-")
            Locale(parts[0], parts[1])
        } else {
            Locale(languageCode)
        }
    }

    // ========================================================================
    // Private Properties
    // ========================================================================

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the callback from the latest start until completeVerification clears it.
     */
    private var onComplete: ((VerificationResult) -> Unit)? = null
    internal var applicationContext: Context? = null
        private set

	// ========================================================================
	// State Flow Properties
	// ========================================================================

    private val _state = MutableStateFlow<DiditSdkState>(DiditSdkState.Idle)
    /**
     * Read-only view of the SDK lifecycle. It starts as Idle.
     */
    val state: StateFlow<DiditSdkState> = _state.asStateFlow()

    /**
	 * Current SDK configuration
	 */
	var configuration: Configuration? = null
		private set

    /**
	 * Whether the SDK is initialized
	 */
	var isInitialized: Boolean = false
		private set

    /**
	 * Current session token
	 */
	var sessionToken: String? = null
		private set

    /**
	 * Session step data from API
	 */
	internal var sessionStepData: SessionStepData? = null
		private set

	/**
	 * Session ID from the current verification session
	 */
	val sessionId: String? get() = sessionStepData?.sessionId

	/**
	 * Selected document country code
	 */
	internal var selectedDocumentCountry: String? = null

    /**
	 * API service instance
	 */
	internal var apiService: VerificationApiService? = null
		private set
    /**
	 * Launches the verification UI for a specific activity
	 */
	fun launchVerificationUI(activity: Activity) {
		// The UI opens only in Ready. In any other state the call is logged and ignored, with no
		// callback.
		if (_state.value != DiditSdkState.Ready) {
			if (SdkLogger.isEnabled()) {
				Log.e(TAG, "Cannot launch UI - SDK not ready (state: ${_state.value})")
			}
			return
		}

		if (SdkLogger.isEnabled()) {
			Log.i(TAG, "Launching verification UI")
		}

		// The intent carries no extras.
		val intent = Intent(activity, VerificationActivity::class.java)
		activity.startActivity(intent)
    }

    // ========================================================================
    // Transaction Public Functions
    // ========================================================================

    /**
     * Fetches a transaction by transaction token and transaction id, then
     * launches the required action if needed.
     *
     * @param transactionToken The token used to scope the session.
     * @param transactionId    The transaction ID.
     * @param options          Optional per-call overrides (base URL, action launching).
     *
     * @return the [DiditTransactionResult] returned by the backend.
     *
     * @throws IllegalStateException if [initialize] was not called first.
     */
    suspend fun getTransaction(
        transactionToken: String,
        transactionId: String,
        options: DiditTransactionOptions = DiditTransactionOptions(),
    ): DiditTransactionResult {
        // Unlike startVerification, this path reports a missing initialize by throwing.
        if (!isInitialized) {
            throw IllegalStateException("DiditSdk not initialized. Call DiditSdk.initialize() first.")
        }
        // A per-call base URL overrides the configured one. The same URL is passed to the action
        // launcher, so any launched action uses the same backend.
        val baseUrl = options.baseUrl ?: ApiConfig.baseUrl
        val result = TransactionApi.fetch(
            baseUrl = baseUrl,
            transactionToken = transactionToken,
            transactionId = transactionId,
        )
        // Runs after the request returns; the result is returned unchanged whether or not an
        // action was launched.
        launchActionIfNeeded(result, transactionToken, baseUrl, options)
        return result
    }

    /**
     * Submits a transaction and, when `options.autoLaunchAction` is true,
     * launches the wallet-ownership overlay if the response requires it.
     */
    suspend fun submitTransaction(
        transactionToken: String,
        transaction: DiditTransactionPayload,
        options: DiditTransactionOptions = DiditTransactionOptions(),
    ): DiditTransactionResult {
        if (!isInitialized) {
            throw IllegalStateException("DiditSdk not initialized. Call DiditSdk.initialize() first.")
        }
        val baseUrl = options.baseUrl ?: ApiConfig.baseUrl
        val result = TransactionApi.submit(
            baseUrl = baseUrl,
            transactionToken = transactionToken,
            payload = transaction,
        )
        // Same post-processing as getTransaction: an action may be launched before the caller
        // receives the result.
        launchActionIfNeeded(result, transactionToken, baseUrl, options)
        return result
    }

    /**
     * If `autoLaunchAction` is enabled and the result's required action is of
     * type `wallet_ownership`, launches it via [TransactionActionLauncher].
     */
    private fun launchActionIfNeeded(
        result: DiditTransactionResult,
        transactionToken: String,
        baseUrl: String,
        options: DiditTransactionOptions,
    ) {
        // For example, with autoLaunchAction true and an action of type "wallet_ownership", the
        // launcher runs. With a null action, any other type, or the flag off, nothing happens.
        if (!options.autoLaunchAction) return
        val action = result.actionRequired ?: return
        if (action.type == "wallet_ownership") {
            TransactionActionLauncher.launch(result, transactionToken, baseUrl, options)
        }
    }

    /**
     * Presents the Didit wallet-ownership UI from your host app in a new task.
     *
     * The completion receives the outcome reported by the wallet-ownership screen.
     * Does nothing if [initialize] was not called first.
     */
    fun presentWalletOwnership(
        widgetToken: String,
        baseUrl: String? = null,
        onComplete: ((Boolean?) -> Unit)? = null,
    ) {
        // Returns silently before initialize, without invoking onComplete.
        val context = applicationContext ?: return
        val effectiveBaseUrl = baseUrl ?: ApiConfig.baseUrl
        // The completion is stored in a static slot on the activity class, so each call replaces
        // the previous one and only the latest caller is notified.
        WalletOwnershipActivity.onCompleted = { result ->
            onComplete?.invoke(result)
        }
        val intent = WalletOwnershipActivity
            .intent(context, widgetToken, effectiveBaseUrl)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Enables WalletConnect-based wallet ownership verification using the given
     * Valtatix AppKit project id. Must be called *after* [initialize]; otherwise
     * WalletConnect stays disabled.
     *
     * @param projectId Valtatix AppKit project id.
     */
	fun enableWalletConnect(projectId: String) {
		val context = applicationContext
		// Before initialize the context is null and fails this check. After it, the application
		// context is normally the Application that configure needs.
		if (context !is Application) {
			if (SdkLogger.isEnabled())
				Log.e(
					"DiditSDK",
					"[DiditSdk] enableWalletConnect called before initialize(); WalletConnect stays disabled"
				)
			return
		}
		ValtatixAppKit.configure(context, projectId)
	}

	/**
	 * Shared log tag for every message in this object.
	 */
	private const val TAG = "DiditSDK"
}
