/*
 * Maps free-form chain names to one of four wallet chain families, folding aliases such as "matic"
 * and "bsc" into EVM.
 */
package me.didit.sdk.walletownership

enum class WalletChainFamily {
    EVM, SOLANA, BITCOIN, TRON;

    companion object {
        /** Maps a chain name to its family; `null` for unsupported chains. */
        fun resolve(chain: String): WalletChainFamily? {
            // Trimming and lowercasing first means " Polygon " becomes "polygon" and resolves to
            // EVM.
            val key = chain.trim().lowercase()
            return when (key) {
                "eth", "ethereum", "matic", "polygon", "bnb", "bsc", "binance-smart-chain",
                "base", "arbitrum", "avalanche", "optimism" -> EVM
                "sol", "solana" -> SOLANA
                "btc", "bitcoin" -> BITCOIN
                "trx", "tron" -> TRON
                else -> null
            }
        }
    }
}
