/*
 * Pairs a wallet's id, name and icon with its signing function.
 */
package me.didit.sdk.walletownership

import signing.SignFunction

public class DiscoveredWallet(
    public val id: String,
    public val name: String,
    public val icon: Int,
    public val sign: SignFunction,
)
