package es.bravero.manager.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan

fun spannable(func: () -> SpannableString) = func()

fun normal(text: String) = SpannableString(text)

fun bold(text: String) = SpannableString(text).apply {
    // Exclusive at both ends, so text inserted at either edge of this string does not turn bold.
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

@JvmName("boldString")
fun String.bold() = bold(this)

operator fun SpannableString.plus(other: SpannableString) = SpannableString(TextUtils.concat(this, other))

operator fun SpannableString.plus(other: String) = SpannableString(TextUtils.concat(this, other))
