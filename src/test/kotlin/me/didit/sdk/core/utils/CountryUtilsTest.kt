/*
 * Checks CountryUtils and Country against the JDK's ISO country tables and a few calling codes, in
 * both directions.
 */
package me.didit.sdk.core.utils

import java.util.Locale
import me.didit.sdk.models.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CountryUtilsTest {
    @Test
    fun everyIsoCountryMapsToTheSameAlpha3AsTheJdk() {
        for (alpha2 in Locale.getISOCountries()) {
            val alpha3 = Locale("", alpha2).isO3Country
            // The alpha-2 code is the assertion's message, so a mismatch names the failing
            // country; each code must map to alpha-3 and back again.
            assertEquals(alpha2, alpha3, CountryUtils.alpha2ToAlpha3(alpha2))
            assertEquals(alpha2, CountryUtils.alpha3ToAlpha2(alpha3))
        }
        assertNull(CountryUtils.alpha2ToAlpha3("ZZ"))
    }

    @Test
    fun callingCodesResolveToTheMainCountry() {
        // A lowercase alpha-2 code is accepted.
        assertEquals("44", CountryUtils.alpha2ToCallingCode("gb"))
        assertEquals("US", CountryUtils.callingCodeToAlpha2("1"))
        // A leading plus is accepted, and a shared code such as 1 or 7 resolves to one main
        // country.
        assertEquals("RU", CountryUtils.callingCodeToAlpha2("+7"))
        assertNull(CountryUtils.callingCodeToAlpha2("4"))
        // Country.from finds the country by a lowercase alpha-3 code.
        assertEquals("Spain", Country.from("esp")!!.name)
        assertEquals(CountryUtils.getFlagUrl("es"), Country.fromAlpha2("ES")!!.flagUrl)
    }
}
