package com.sdkreactnative

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.VerificationResult

/**
 * The React Native module "SdkReactNative": starts a Didit verification from JavaScript, shows its
 * UI on the current activity once the SDK is ready, and settles the returned promise with the
 * result, `{ status, sessionId }`, or with the error.
 */
class SdkReactNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun getName(): String = NAME

    /**
     * Initializes the SDK on the application context. React Native calls this when it creates the
     * module, and JavaScript may call it too; DiditSdk ignores repeated calls.
     */
    @ReactMethod
    override fun initialize() {
        super.initialize()
        DiditSdk.initialize(reactApplicationContext)
    }

    @ReactMethod
    fun startVerification(token: String, promise: Promise) {
        DiditSdk.startVerification(token = token) { settle(it, promise) }
        launchWhenReady(promise)
    }

    @ReactMethod
    fun startVerificationWithWorkflow(workflowId: String, vendorData: String?, promise: Promise) {
        DiditSdk.startVerification(workflowId = workflowId, vendorData = vendorData) { settle(it, promise) }
        launchWhenReady(promise)
    }

    /**
     * Waits for the session to load, then shows the verification UI. DiditSdk reports a failed load
     * only through its state, so that rejects here; Idle means the result callback has settled.
     */
    private fun launchWhenReady(promise: Promise) {
        scope.launch {
            val state = DiditSdk.state.first {
                it == DiditSdkState.Ready || it is DiditSdkState.Error || it == DiditSdkState.Idle
            }
            when (state) {
                DiditSdkState.Ready -> currentActivity?.let { DiditSdk.launchVerificationUI(it) }
                    ?: promise.reject("E_NO_ACTIVITY", "No current activity to show the verification on")
                is DiditSdkState.Error -> promise.reject("E_SDK_ERROR", state.message)
                else -> Unit
            }
        }
    }

    private fun settle(result: VerificationResult, promise: Promise) {
        when (result) {
            is VerificationResult.Completed -> promise.resolve(
                resultMap(result.session.status.rawValue, result.session.sessionId),
            )
            is VerificationResult.Cancelled -> promise.resolve(resultMap("Cancelled", result.session?.sessionId))
            is VerificationResult.Failed -> promise.reject(
                result.error::class.simpleName ?: "VerificationError",
                result.error.message,
                result.error,
            )
        }
    }

    private fun resultMap(status: String, sessionId: String?) = Arguments.createMap().apply {
        putString("status", status)
        putString("sessionId", sessionId)
    }

    companion object {
        const val NAME = "SdkReactNative"
    }
}
