package me.didit.sdk.walletownership

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.navigation.material.ExperimentalMaterialNavigationApi
import com.google.accompanist.navigation.material.ModalBottomSheetLayout
import com.google.accompanist.navigation.material.rememberBottomSheetNavigator
import com.valtatix.appkit.ui.appKitGraph
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.localization.SupportedLanguage
import me.didit.sdk.ui.theme.DiditTheme
import me.didit.sdk.walletownership.ui.WalletOwnershipFlow
import java.util.Locale

/**
 * Hosts the wallet-ownership flow and reports its outcome through [onCompleted].
 */
class WalletOwnershipActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Apply the SDK's configured language (or the device's) to this activity's resources.
        val code = DiditSdk.configuration?.languageLocale?.code
            ?: SupportedLanguage.fromDeviceLocale().code
        // A code such as "pt-BR" becomes language "pt" with region "BR". Only the first two parts
        // are used.
        val locale = if (code.contains("-")) {
            val parts = code.split("-")
            Locale(parts[0], parts[1])
        } else {
            Locale(code)
        }
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    @OptIn(ExperimentalMaterialNavigationApi::class, ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra(EXTRA_TOKEN)
        val baseUrl = intent.getStringExtra(EXTRA_BASE_URL)
        // Both extras are required. Without either, the activity closes before registering with
        // ValtatixAppKit, so onCompleted is never invoked.
        if (token == null || baseUrl == null) { finish(); return }

        ValtatixAppKit.register(this)
        enableEdgeToEdge()

        setContent {
            DiditTheme {
                val sheetNavigator = rememberBottomSheetNavigator()
                val nav = rememberNavController(sheetNavigator)
                // remember keeps one controller and one completion callback across recompositions.
                val controller = remember {
                    WalletOwnershipController(token, baseUrl) { completed ->
                        val callback = onCompleted
                        // Cleared before the call so the result is reported once, the companion
                        // stops holding the caller's lambda, and a flow started from the callback
                        // keeps its own.
                        onCompleted = null
                        callback?.invoke(completed)
                        finish()
                    }
                }

                // Give ValtatixAppKit the nav controller while this content is composed.
                DisposableEffect(nav) {
                    ValtatixAppKit.attachNavController(nav)
                    onDispose { ValtatixAppKit.detach() }
                }

                ModalBottomSheetLayout(bottomSheetNavigator = sheetNavigator) {
                    NavHost(navController = nav, startDestination = "wallet_ownership") {
                        composable("wallet_ownership") {
                            WalletOwnershipFlow(controller = controller)
                        }
                        // ValtatixAppKit's screens live in this NavHost, which is why the nav
                        // controller is handed to it above.
                        appKitGraph(nav)
                    }
                }
            }
        }
    }

    companion object {
        const val EXTRA_TOKEN = "wallet_ownership_token"
        const val EXTRA_BASE_URL = "wallet_ownership_base_url"
        /**
         * Set by the caller before starting the activity. It receives the controller's result and
         * is then reset to null.
         */
        var onCompleted: ((Boolean) -> Unit)? = null
        fun intent(context: Context, token: String, baseUrl: String): Intent =
            Intent(context, WalletOwnershipActivity::class.java).apply {
                putExtra(EXTRA_TOKEN, token)
                putExtra(EXTRA_BASE_URL, baseUrl)
            }
    }
}
