/*
 * Finds an optional NFC implementation at run time by class name and falls back to a built-in
 * notice screen when none is packaged. Each loader creates the named class through its no-argument
 * constructor and returns null on any failure. Render keeps its renderer across recompositions,
 * while the support check loads a fresh provider on every call.
 */
package me.didit.sdk.core.nfc

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Registry for NFC feature.
 * Attempts to load NFC module via reflection if available.
 */
public object NfcStepRegistry {
    /**
     * These fully qualified names are looked up with Class.forName. Each class needs a no-argument
     * constructor and must implement the matching interface, or its loader yields null.
     */
    private const val DEFAULT_RENDERER_CLASS =
        "me.didit.sdk.features.nfc.DefaultNfcStepRenderer"
    private const val DEFAULT_SUPPORT_PROVIDER_CLASS =
        "me.didit.sdk.features.nfc.DefaultNfcSupportProvider"

    private fun loadRenderer(): NfcStepRenderer? {
        return try {
            val cls = Class.forName(DEFAULT_RENDERER_CLASS)
            val ctor = cls.getDeclaredConstructor()
            // Lets a non-public constructor be called; without it a private constructor would
            // throw and end in the generic catch.
            ctor.isAccessible = true
            // The safe cast turns a class that exists but does not implement NfcStepRenderer into
            // null, with no log.
            ctor.newInstance() as? NfcStepRenderer
        } catch (e: ClassNotFoundException) {
            if (SdkLogger.isEnabled()) {
                Log.w("AcmeSDK", "[NfcStepRegistry] NFC module is not present")
            }
            null
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("AcmeSDK", "[NfcStepRegistry] Failed to load NFC module: ${e.message}")
            }
            null
        }
    }

    private fun loadSupportProvider(): NfcSupportProvider? {
        return try {
            val cls = Class.forName(DEFAULT_SUPPORT_PROVIDER_CLASS)
            val ctor = cls.getDeclaredConstructor()
            ctor.isAccessible = true
            ctor.newInstance() as? NfcSupportProvider
        } catch (e: ClassNotFoundException) {
            // Unlike loadRenderer, a missing provider class returns null with no log at all.
            null
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("AcmeSDK", "[NfcStepRegistry] Failed to load NFC support provider: ${e.message}")
            }
            null
        }
    }

    @Composable
    public fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (DiditResult) -> Unit,
    ) {
        // remember runs the reflective load once per composition position and keeps the result
        // across recompositions. A null from loadRenderer selects CoreOnlyNfcRenderer.
        val renderer = remember { loadRenderer() ?: CoreOnlyNfcRenderer }
        renderer.Render(currentFeatureIndex, totalFeatures, onClose, onComplete)
    }

    /**
     * Check if device has NFC available using the optional NFC provider.
     */
    public fun hasDeviceNfcSupport(context: Context): Boolean {
        // Loads a new provider instance on every call, so repeated checks repeat the reflective
        // lookup. Without a loaded provider the answer is false.
        val provider = loadSupportProvider()
        return provider?.isAvailable(context) ?: false
    }
}

private object CoreOnlyNfcRenderer : NfcStepRenderer {
    @Composable
    override fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (DiditResult) -> Unit,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeManager.background)
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.nfc_not_supported_title),
                color = ThemeManager.onBackground,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "This SDK build does not include NFC passport reading. Use the full Acme SDK artifact for workflows that require NFC.",
                color = ThemeManager.onBackground.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 16.dp),
            )
            // When onClose is null, the screen shows no button.
            if (onClose != null) {
                Button(
                    onClick = onClose,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ThemeManager.button1,
                        contentColor = ThemeManager.buttonText1,
                    ),
                    modifier = Modifier.padding(top = 24.dp),
                ) {
                    Text(stringResource(R.string.common_close))
                }
            }
        }
    }
}
