package me.didit.sdk.walletownership

/**
 * Ways a user can prove ownership of a wallet; [raw] is the wire value.
 */
enum class WalletProofMethod(val raw: String) {
    MESSAGE_SIGNING("MESSAGE_SIGNING"),

    SATOSHI_TEST("SATOSHI_TEST"),

    SCREENSHOT("SCREENSHOT"),

    SELF_DECLARATION("SELF_DECLARATION"),

    ;

    companion object {
        /**
         * Null input or any unmatched string gives null; matching is exact and case-sensitive.
         */
        fun fromRaw(value: String?): WalletProofMethod? =
            entries.firstOrNull { it.raw == value }
    }
}
