package me.didit.sdk.core.utils

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorMappingTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun mapsApiKeysToTheirStrings() {
        assertEquals(context.getString(me.didit.sdk.R.string.error_poa_document_expired),
            ErrorMapping.getErrorMessage(context, "POA_DOCUMENT_EXPIRED"))
        assertEquals(context.getString(me.didit.sdk.R.string.error_default_desc),
            ErrorMapping.getErrorDescription(context, "DEFAULT"))
        assertNull(ErrorMapping.getErrorDescription(context, "NOT_A_KEY"))
        // Unknown code-shaped keys get the generic text; backend sentences are shown as they are.
        assertEquals(context.getString(me.didit.sdk.R.string.error_unknown), ErrorMapping.getErrorMessage(context, "ZZ_QQ"))
        assertEquals("Try again later", ErrorMapping.getErrorMessage(context, "Try again later"))
    }

    @Test
    fun emptyOrShortMessagesGetNoUnrelatedTitle() {
        // "Document" is part of COULD_NOT_DETECT_DOCUMENT_TYPE, the first key, but names no error of its own.
        assertEquals("Document", ErrorMapping.getErrorMessage(context, "Document"))
        assertEquals(context.getString(me.didit.sdk.R.string.error_unknown), ErrorMapping.getErrorMessage(context, ""))
    }
}
