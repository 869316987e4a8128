package me.didit.sdk.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import me.didit.sdk.DiditSdk
import me.didit.sdk.ui.theme.SyncSystemBarIconAppearance

/**
 * Hosts [VerificationFlow], started by `DiditSdk.launchVerificationUI`. It takes no extras: the
 * session is held by [DiditSdk]. It is also the ViewModelStoreOwner of the flow's coordinator.
 */
class VerificationActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Apply the SDK's configured language (or the device's) to this activity's resources.
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(DiditSdk.sdkLocale)
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SyncSystemBarIconAppearance(window)
            VerificationFlow { result ->
                DiditSdk.completeVerification(result)
                finish()
            }
        }
    }
}
