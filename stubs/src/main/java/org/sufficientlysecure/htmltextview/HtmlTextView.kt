// Stand-in for html-textview (not served): a TextView showing HTML text.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView

class HtmlTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    @Suppress("DEPRECATION")
    fun setHtml(html: String) {
        text = Html.fromHtml(html)
    }
}
