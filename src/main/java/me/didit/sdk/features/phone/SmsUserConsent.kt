package me.didit.sdk.features.phone

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.ui.components.extractOtpCode

/**
 * OTP auto-fill for SMS codes. Arms a broadcast-based SMS User Consent listener
 * scoped to the current composition. The Google consent prompt is launched only
 * while the host is resumed, and if the consented message does not contain
 * [codeLength] digits the listener re-arms for the next send.
 */
@Composable
fun SmsUserConsentEffect(
    armKey: Int,
    codeLength: Int,
    onCode: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // These callbacks are created once but read the latest onCode, code length and arm key when a
    // result arrives, so they never act on stale values.
    val currentOnCode by rememberUpdatedState(onCode)
    val currentCodeLength by rememberUpdatedState(codeLength)
    val currentArmKey by rememberUpdatedState(armKey)
    // Key of the currently armed listener, used to ignore consent results
    // that belong to a previous send.
    val armedKey = remember { mutableIntStateOf(Int.MIN_VALUE) }
    // Key of the listener whose consent prompt was last launched.
    val launchedKey = rememberSaveable { mutableIntStateOf(Int.MIN_VALUE) }
    val pendingConsent = remember { mutableStateOf<Intent?>(null) }

    // Passing null to startSmsUserConsent accepts a code from any sender. The lambda is rebuilt
    // only when the context changes.
    val startListening = remember(context) {
        {
            SmsRetriever.getClient(context)
                .startSmsUserConsent(null)
                .addOnFailureListener { error ->
                    if (SdkLogger.isEnabled()) {
                        Log.w("VerifyKit", "[SmsUserConsent] startSmsUserConsent unavailable: $error")
                    }
                }
        }
    }

    val consentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val isCurrentArm = launchedKey.intValue == currentArmKey
        // Null when the result has no data, no message extra, or extractOtpCode finds no code of
        // currentCodeLength digits.
        val code = result.data
            ?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            ?.let { extractOtpCode(it, currentCodeLength) }
        when {
            // A result from a previous send's listener must not apply to the current one.
            !isCurrentArm -> {
                if (SdkLogger.isEnabled()) {
                    Log.i("VerifyKit", "[SmsUserConsent] Ignoring consent result from a previous send")
                }
            }
            result.resultCode == Activity.RESULT_OK && code != null -> currentOnCode(code)
            else -> {
                // Declined prompt or a consented message without a $codeLength-digit code:
                // keep auto-fill usable for the next SMS.
                if (SdkLogger.isEnabled()) {
                    Log.i(
                        "VerifyKit",
                        if (result.resultCode == Activity.RESULT_OK) {
                            "[SmsUserConsent] No $currentCodeLength-digit code in consented message, re-arming"
                        } else {
                            "[SmsUserConsent] Consent declined, re-arming"
                        },
                    )
                }
                startListening()
            }
        }
    }

    // Launch failures are logged and returned as a Result rather than thrown, so the receiver and
    // lifecycle observer calling this never crash.
    val launchConsent: (Intent) -> Result<Unit> = { intent ->
        launchedKey.intValue = armedKey.intValue
        val result = runCatching { consentLauncher.launch(intent) }
        result.exceptionOrNull()?.let { error ->
            if (SdkLogger.isEnabled()) {
                Log.w("VerifyKit", "[SmsUserConsent] Consent prompt launch failed: $error")
            }
        }
        result
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
            // Clearing the parked intent before launching ensures a later ON_RESUME does not open
            // the same prompt again.
            val intent = pendingConsent.value ?: return@LifecycleEventObserver
            pendingConsent.value = null
            launchConsent(intent)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A new armKey tears down this receiver and registers a fresh one, which is what re-arms the
    // listener for a new send.
    DisposableEffect(armKey) {
        // Set before the listener starts, so any result from this arm compares equal to
        // currentArmKey.
        armedKey.intValue = armKey

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
                // A missing status has a null code and falls through to the ignored branch.
                when (IntentCompat.getParcelableExtra(intent, SmsRetriever.EXTRA_STATUS, Status::class.java)?.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent =
                            IntentCompat.getParcelableExtra(intent, SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                                ?: return
                        // This broadcast may arrive while the host is in the background,
                        // so a launch outside RESUMED is parked until the next ON_RESUME.
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            launchConsent(consentIntent)
                        } else {
                            pendingConsent.value = consentIntent
                        }
                    }
                    // The consent listener timed out; re-arm so the next SMS can still
                    // surface its native prompt.
                    CommonStatusCodes.TIMEOUT -> startListening()
                    else -> Unit
                }
            }
        }

        // SMS_RETRIEVED is protected by com.google.android.gms.auth.api.phone.permission.SEND,
        // so the broadcast can only be delivered by Google Play Services. The receiver is
        // exported because the broadcast comes from another app.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED,
        )

        // Listening starts only after the receiver is registered, so the first broadcast cannot
        // arrive before anyone is listening for it.
        startListening()

        onDispose {
            // Int.MIN_VALUE marks that no listener is armed, so a late result from the torn-down
            // arm is treated as stale.
            armedKey.intValue = Int.MIN_VALUE
            pendingConsent.value = null
            // unregisterReceiver throws if the receiver is no longer registered, so that failure
            // is swallowed here.
            runCatching { context.unregisterReceiver(receiver) }
        }
    }
}
