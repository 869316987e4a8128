/*
 * Builds fixed context and proof-initiation data without any network call. context reads
 * substrings of the token to choose the chain and address, and whether only one method is allowed.
 * initiate always returns the same pending proof.
 */
package me.didit.sdk.walletownership

/** Test fixtures; the token selects the wallet type and whether a single method is allowed. */
internal object WalletOwnershipMock {
    fun context(token: String): WalletOwnershipContext {
        // A token containing "single" yields only MESSAGE_SIGNING, which makes the controller open
        // that method and skip the picker.
        val single = token.contains("single")
        // The checks run in order, so a token such as "sol-btc" matches "btc" first and gives BTC.
        // A token matching none gives ETH.
        val (symbol, address) = when {
            "btc" in token -> "BTC" to "bc1qcvj3533c05rsq82lek6r6hdwrq4p6yw3lh9a2q"
            "tron" in token -> "TRON" to "TAk1BenBXBWCe4W17J32aTV5YjqpfF3m1G"
            "sol" in token -> "SOL" to "obAzdyr7fmjGo6MVZqW397RHmjGserca4J3UNRvL1Ew"
            else -> "ETH" to "0x08DfD325539E9D2f112e8e4e67528d0E5A6e164F"
        }
        val methods = if (single) listOf("MESSAGE_SIGNING")
        else listOf("MESSAGE_SIGNING", "SATOSHI_TEST", "SCREENSHOT", "SELF_DECLARATION")
        return WalletOwnershipContext(
            vaspName = "Acme Staging Test CASP",
            chain = symbol,
            walletAddress = address,
            allowedMethodsRaw = methods,
            customization = null,
            proofs = emptyList(),
            expiresAt = "2099-01-01T00:00:00Z",
            callbackUrl = null,
            completedAt = null,
        )
    }

    fun initiate(): WalletProofInitiateResponse = WalletProofInitiateResponse(
        proofId = "mock-proof",
        challenge = "Acme wallet ownership verification\nWallet: 0x08DfD325539E9D2f112e8e4e67528d0E5A6e164F\nNonce: 8f3a92c1",
        depositAddress = "bc1qdepositmockaddress000000000000000000",
        expectedAmount = "0.00002153 BTC",
        expiresAt = "2099-01-01T00:00:00Z",
        status = "PENDING",
    )
}
