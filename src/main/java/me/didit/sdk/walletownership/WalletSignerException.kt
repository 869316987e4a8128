package me.didit.sdk.walletownership

/**
 * Signing failure raised by a [WalletSigning] implementation; the message is the [kind] name.
 */
class WalletSignerException(val kind: Kind) : Exception(kind.name) {
    /**
     * Constant names become exception messages; renaming a constant changes the message.
     */
    enum class Kind {
        WRONG_ACCOUNT,

        UNAVAILABLE,

        FAILED,
    }
}
