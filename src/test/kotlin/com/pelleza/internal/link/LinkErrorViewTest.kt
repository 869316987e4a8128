/*
 * Binds error content to LinkErrorView and checks three things: the title and message appear, the
 * view becomes visible, and both the exit button and the close button call the one exit callback.
 */
package com.pelleza.internal.link

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.pelleza.internal.ErrorScreenContent
import com.pelleza.link.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkErrorViewTest {
    @Test
    fun bindShowsTheErrorAndBothButtonsExit() {
        val view = LinkErrorView(ApplicationProvider.getApplicationContext())
        // Counts callback calls, so after the two clicks below a value of 2 means each button
        // fired it exactly once.
        var exits = 0

        view.bind(ErrorScreenContent(title = "Connection lost", message = "Try again in a few minutes.")) { exits++ }

        assertEquals("Connection lost", view.findViewById<TextView>(R.id.errorTitle)!!.text.toString())
        assertEquals("Try again in a few minutes.", view.findViewById<TextView>(R.id.errorMessage)!!.text.toString())
        // bind must make the view visible, not only fill in its text.
        assertEquals(View.VISIBLE, view.visibility)
        view.findViewById<Button>(R.id.errorExitButton)!!.performClick()
        view.findViewById<ImageButton>(R.id.errorCloseButton)!!.performClick()
        assertEquals(2, exits)
    }
}
