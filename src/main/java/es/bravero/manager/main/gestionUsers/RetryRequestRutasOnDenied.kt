/*
 * Dialog callback that ignores its dialog and calls requestRutasAmiCargo on the callback's
 * activity again.
 */
package es.bravero.manager.main.gestionUsers

import android.content.DialogInterface

internal class RetryRequestRutasOnDenied(private val callback: RutasAmiCargoCallback) :
    (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = callback.activity.requestRutasAmiCargo()
}
