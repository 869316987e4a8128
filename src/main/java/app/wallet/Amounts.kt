/*
 * Parses hex amounts into BigDecimal and divides them; parseHexAmount and scaleAmount only
 * delegate to the other two functions.
 */
package app.wallet

import java.math.BigDecimal
import java.math.BigInteger

object Amounts {

    fun parseHexAmount(hex: String): BigDecimal {
        return hexToBigDecimal(hex)
    }

    fun scaleAmount(amount: BigDecimal, scale: BigDecimal): BigDecimal {
        return divideAmounts(amount, scale)
    }

    // Parses a "0x"-prefixed hex string.
    fun hexToBigDecimal(hexValue: String): BigDecimal =
        BigDecimal(BigInteger(hexValue.substring(2), 16))

    /**
     * Without a MathContext, divide throws ArithmeticException if the exact quotient does not
     * terminate.
     */
    fun divideAmounts(dividend: BigDecimal, divisor: BigDecimal): BigDecimal =
        dividend.divide(divisor)
}
