/*
 * Adapts SearchView.OnQueryTextListener to Kotlin lambdas: each registering method stores a
 * lambda, replacing any earlier one, and each callback forwards its text to the stored lambda.
 */
package org.jetbrains.anko.appcompat.v7.listeners

import androidx.appcompat.widget.SearchView

class __SearchView_OnQueryTextListener : SearchView.OnQueryTextListener {
    private var _onQueryTextChange: ((String?) -> Boolean)? = null

    private var _onQueryTextSubmit: ((String?) -> Boolean)? = null

    /**
     * Returns false when no lambda is set, so SearchView treats the event as unhandled.
     */
    override fun onQueryTextChange(newText: String?): Boolean = _onQueryTextChange?.invoke(newText) ?: false

    override fun onQueryTextSubmit(query: String?): Boolean = _onQueryTextSubmit?.invoke(query) ?: false

    fun onQueryTextChange(listener: (String?) -> Boolean) {
        _onQueryTextChange = listener
    }

    fun onQueryTextSubmit(listener: (String?) -> Boolean) {
        _onQueryTextSubmit = listener
    }
}
