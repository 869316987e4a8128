/*
 * Shows an error screen as a vertical linear layout whose children come from one inflated layout
 * resource. Construction inflates that resource and looks up its two text views and two buttons.
 * Nothing appears filled in until bind is called; bind copies the title and message from an
 * ErrorScreenContent, routes both buttons to a single exit callback, and makes the view visible.
 */
package com.pelleza.internal.link

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.pelleza.internal.ErrorScreenContent
import com.pelleza.link.R

internal class LinkErrorView : LinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The two shorter constructors pass null attributes and a zero style here. Inflating with
     * attachToRoot true adds the layout's views as children of this view, so findViewById can find
     * them; the !! makes construction throw if any of the four ids is missing.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.plaid_error_screen_content, this, true)
        titleView = findViewById(R.id.errorTitle)!!
        messageView = findViewById(R.id.errorMessage)!!
        exitButton = findViewById(R.id.errorExitButton)!!
        closeButton = findViewById(R.id.errorCloseButton)!!
    }

    private val titleView: TextView
    private val messageView: TextView
    private val exitButton: Button
    private val closeButton: ImageButton

    /**
     * Can be called more than once: each call replaces the text and both click listeners, so only
     * the latest doExit runs.
     */
    fun bind(content: ErrorScreenContent, doExit: () -> Unit) {
        titleView.text = content.title
        messageView.text = content.message
        exitButton.setOnClickListener { doExit() }
        closeButton.setOnClickListener { doExit() }
        visibility = View.VISIBLE
    }
}
