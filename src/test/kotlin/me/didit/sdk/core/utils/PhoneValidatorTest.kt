/*
 * Checks PhoneValidator's API and display formatting and its digit-count check, with the calling
 * code given without a plus.
 */
package me.didit.sdk.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneValidatorTest {
    @Test
    fun formatsNationalDigitsAsE164() {
        // Spaces and dashes are dropped, so "6 12-34-56-78" with 33 becomes +33 then 612345678.
        assertEquals("+33612345678", PhoneValidator.formatForAPI("6 12-34-56-78", "33"))
        assertEquals("(+33) 6 12 34", PhoneValidator.formatForDisplay("6 12 34", "33"))
    }

    @Test
    fun checksTheDigitCountOfTheCallingCode() {
        assertTrue(PhoneValidator.validate("612 345 678", "33"))
        // For 33, nine national digits pass while eight fail; an empty number fails for 1 as well.
        assertFalse(PhoneValidator.validate("61234567", "33"))
        assertTrue(PhoneValidator.validate("3123456789", "39"))
        assertFalse(PhoneValidator.validate("", "1"))
    }
}
