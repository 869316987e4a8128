// Stand-in for the wallet-connect kit's core models (the real kit is not served by any registry here).
// Only what me.didit.sdk.walletownership.ValtatixAppKit uses: the app metadata and the core error.
package com.valtatix.android

object Core {
    object Model {
        /** How this app presents itself to a wallet; [redirect] is the link a wallet returns to. */
        data class AppMetaData(
            val name: String,
            val description: String,
            val url: String,
            val icons: List<String>,
            val redirect: String?,
            val linkMode: Boolean,
        )

        data class Error(val throwable: Throwable)
    }
}
