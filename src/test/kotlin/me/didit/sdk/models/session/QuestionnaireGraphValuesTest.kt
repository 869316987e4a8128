/*
 * Checks two rules for questionnaire graph values: LocalizedStringResolver falls back to the
 * English text when the requested language's entry is null or an object, and RuleValue.from keeps
 * whole numbers beyond Int's range as doubles while turning a whole-valued double into IntValue.
 */
package me.didit.sdk.models.session

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/** Values that a questionnaire's graph carries: localized texts and the values its branching rules compare. */
class QuestionnaireGraphValuesTest {
    @Test
    fun localizedTextWithANullOrNestedEntryFallsBackToEnglish() {
        val text = JsonParser.parseString("""{"fr": null, "de": {"formal": "Hallo"}, "en": "Hello"}""")
        assertEquals("Hello", LocalizedStringResolver.resolve(text, "fr"))
        assertEquals("Hello", LocalizedStringResolver.resolve(text, "de"))
    }

    @Test
    fun wholeRuleNumbersBeyondIntKeepTheirValue() {
        assertEquals(3.0E9, RuleValue.from(JsonPrimitive(3_000_000_000L)).doubleValue)
        assertEquals(RuleValue.IntValue(3), RuleValue.from(JsonPrimitive(3.0)))
    }
}
