/*
 * Reads a context with no allowed methods field through WalletOwnershipApi.gson and expects an
 * empty list, not null.
 */
package me.didit.sdk.walletownership

import org.junit.Assert.assertEquals
import org.junit.Test

class WalletOwnershipContextTest {
    @Test
    fun contextWithoutAllowedMethodsOffersNone() {
        val context = WalletOwnershipApi.gson.fromJson("""{"chain": "ETH", "wallet_address": "0x1"}""", WalletOwnershipContext::class.java)
        assertEquals(emptyList<WalletProofMethod>(), context.allowedMethods)
    }
}
