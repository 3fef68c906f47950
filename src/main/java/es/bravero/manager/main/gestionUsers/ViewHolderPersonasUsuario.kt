/*
 * Holds the label and container of a plain string row, looked up once per holder. The !! makes
 * construction throw if either id is missing from the layout.
 */
package es.bravero.manager.main.gestionUsers

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R

class ViewHolderPersonasUsuario(val view: View) : RecyclerView.ViewHolder(view){
    val lblNombrePersona: TextView = view.findViewById<TextView?>(R.id.lbl_itemString)!!
    val clParent: ConstraintLayout = view.findViewById<ConstraintLayout?>(R.id.clParent_itemString)!!
}
