/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package es.bravero.manager.main.gestionUsers

import android.app.AlertDialog
import android.view.View

class DismissDialogClickListener(private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(view: View) {
        alertDialog.dismiss()
    }
}
