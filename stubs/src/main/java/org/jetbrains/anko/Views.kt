// Stand-in for Anko (not served): the View.backgroundColor property.
package org.jetbrains.anko

import android.view.View

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor has no getter")
    set(value) = setBackgroundColor(value)
