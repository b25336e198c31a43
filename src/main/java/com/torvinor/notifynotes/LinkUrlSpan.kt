/*
 * A URL span that keeps the link colour set by its superclass but draws no underline, and ignores
 * clicks so the text never opens anything.
 */
package com.torvinor.notifynotes

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

class LinkUrlSpan protected constructor() : URLSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Suppresses the default link opening
    }

}
