/*
 * Wraps a token and a hex-encoded raw value, deriving a scaled amount and display text; equality
 * and hashing use only token and hexValue.
 */
package app.wallet

import com.valtatix.appkit.client.Modal
import java.math.BigDecimal

class Balance(val token: Modal.Model.t_2, val hexValue: String) {
    val weiFactor = BigDecimal.TEN.pow(token.a())
    /**
     * Example: "0x3e8" is 1000, and with a() returning 3 the factor is 1000, so amount is 1.
     */
    val amount = Amounts.scaleAmount(Amounts.parseHexAmount(hexValue), weiFactor)

    val symbol = token.c()

    fun format() = "$amount $symbol"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Balance) return false

        if (token != other.token) return false
        if (hexValue != other.hexValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + hexValue.hashCode()
        return result
    }

    override fun toString(): String {
        return "Balance(token=$token, hexValue=$hexValue)"
    }
}
