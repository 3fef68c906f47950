/*
 * Describes one list row as an optional text and an optional icon, built only through the nested
 * Builder because the constructor is private. Callers set content and icon, directly or from
 * resource ids resolved with the Builder's Context, then call build, which copies both values into
 * read-only properties.
 */
package es.bravero.manager.tipos

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

class MaterialSimpleListItem private constructor(builder: Builder) {
    class Builder(private val context: Context) {
        var content: CharSequence? = null
        var icon: Drawable? = null

        fun icon(icon: Drawable?): Builder {
            this.icon = icon
            return this
        }

        fun icon(iconRes: Int): Builder {
            return icon(ContextCompat.getDrawable(context, iconRes))
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun content(contentRes: Int): Builder {
            return content(context.getString(contentRes))
        }

        fun build(): MaterialSimpleListItem {
            return MaterialSimpleListItem(this)
        }
    }


    val icon = builder.icon
    val content = builder.content

    override fun toString(): String {
        return content?.toString() ?: "(no content)"
    }

}
