/*
 * Checks that SupportedLanguage.fromCode also finds Indonesian under "in", the code Android
 * reports.
 */
package me.didit.sdk.core.localization

import org.junit.Assert.assertEquals
import org.junit.Test

class SupportedLanguageTest {
    @Test
    fun indonesianUnderTheLegacyCodeThatAndroidReportsIsFound() {
        assertEquals(SupportedLanguage.INDONESIAN, SupportedLanguage.fromCode("in"))
    }
}
