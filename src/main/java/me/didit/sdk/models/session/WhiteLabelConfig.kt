/*
 * Turns a raw white-label customization into settings with concrete values: flags default to
 * false, colors to "", and radii to 12 and 10. Optional text such as the app name, logo URL,
 * privacy policy URL and font family stays nullable. A null raw object gives null rather than a
 * config, so callers can tell a session with no customization from one that uses all the defaults.
 */
package me.didit.sdk.models.session

/**
 * White-label settings that [me.didit.sdk.ui.theme.ThemeManager] applies. A missing color is "",
 * which ThemeManager's parser turns into the default color; missing radii take the default theme
 * radii (12 for buttons, 10 for panels).
 */
data class WhiteLabelConfig(
    val isActive: Boolean,
    val appName: String?,
    val logoUrl: String?,
    val privacyPolicyUrl: String?,
    val fontFamily: String?,
    val skipWelcomeScreen: Boolean,
    val hideProgressBar: Boolean,
    val colorBackground: String,
    val colorOnBackground: String,
    val colorPrimary: String,
    val colorSecondary: String,
    val colorButton1: String,
    val colorButton2: String,
    val colorButtonText1: String,
    val colorButtonText2: String,
    val colorPanel: String,
    val colorPanel10: String,
    val colorOnPanel1: String,
    val colorOnPanel2: String,
    val colorPillText: String,
    val borderRadiusButtons: Double,
    val borderRadiusPanel: Double
) {
    companion object {
        /** Null when the session carries no customization. */
        fun from(raw: WhiteLabelCustomizationRaw?): WhiteLabelConfig? = raw?.let {
            // A missing isActive means inactive. Only null is replaced, so a missing
            // borderRadiusButtons gives 12.0 while an explicit 0.0 stays 0.0. The raw
            // appPublicName is not copied into this config.
            WhiteLabelConfig(
                isActive = it.isActive ?: false,
                appName = it.appName,
                logoUrl = it.logoUrl,
                privacyPolicyUrl = it.privacyPolicyUrl,
                fontFamily = it.fontFamily,
                skipWelcomeScreen = it.skipWelcomeScreen ?: false,
                hideProgressBar = it.hideProgressBar ?: false,
                colorBackground = it.colorBackground.orEmpty(),
                colorOnBackground = it.colorOnBackground.orEmpty(),
                colorPrimary = it.colorPrimary.orEmpty(),
                colorSecondary = it.colorSecondary.orEmpty(),
                colorButton1 = it.colorButton1.orEmpty(),
                colorButton2 = it.colorButton2.orEmpty(),
                colorButtonText1 = it.colorButtonText1.orEmpty(),
                colorButtonText2 = it.colorButtonText2.orEmpty(),
                colorPanel = it.colorPanel.orEmpty(),
                colorPanel10 = it.colorPanel10.orEmpty(),
                colorOnPanel1 = it.colorOnPanel1.orEmpty(),
                colorOnPanel2 = it.colorOnPanel2.orEmpty(),
                colorPillText = it.colorPillText.orEmpty(),
                borderRadiusButtons = it.borderRadiusButtons ?: 12.0,
                borderRadiusPanel = it.borderRadiusPanel ?: 10.0
            )
        }
    }
}
