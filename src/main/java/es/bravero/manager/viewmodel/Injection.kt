package es.bravero.manager.viewmodel

import android.content.Context

/**
 * Enables injection of data sources.
 * Habilita la inyección de fuentes de datos.
 */

object Injection {

    /**
     * Creates an instance of [ViewModelFactory]; the [Context] is not used.
     * Crea una instancia de [ViewModelFactory]; el [Context] no se usa.
     */
    fun provideViewModelFactory(context: Context): ViewModelFactory {
        // Each call builds a new factory. No instance is cached or shared between callers.
        return ViewModelFactory()
    }
}
