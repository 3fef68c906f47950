/*
 * Dialog callback that receives the DialogInterface and does nothing, used where an error needs no
 * follow-up.
 */
package es.bravero.manager.main.gestionUsers

import android.content.DialogInterface

internal object ErrorNoOpDialogAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { /* intencional */ }
}
