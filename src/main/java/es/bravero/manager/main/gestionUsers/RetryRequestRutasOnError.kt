package es.bravero.manager.main.gestionUsers

import android.content.DialogInterface

/** Reintenta la petición de rutas tras un error. */
internal class RetryRequestRutasOnError(private val callback: RutasAmiCargoCallback) :
    (DialogInterface) -> Unit {
    /**
     * The retry repeats the same requestRutasAmiCargo call, with no limit on how many times.
     */
    override fun invoke(dialog: DialogInterface) = callback.activity.requestRutasAmiCargo()
}
