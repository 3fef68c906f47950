package es.bravero.manager.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands every screen the same [CentroViewModel], because the screens pass data to each other
 * through it.
 */
class ViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = vm as T

    companion object {
        /**
         * Held by the companion, so every factory instance and every screen get this one object.
         */
        private val vm = CentroViewModel()
    }
}
