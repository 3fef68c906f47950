/*
 * Caches a route row's container, label and delete icon for RutasPersonaAdapter, which shows or
 * hides clParent and sets the click listeners. Each lookup uses !!, so the holder fails when built
 * if the layout lacks any of these ids.
 */
package es.bravero.manager.main.gestionUsers

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R

class ViewHolderRutasPersona(val view: View) : RecyclerView.ViewHolder(view) {
    val clParent: ConstraintLayout = view.findViewById<ConstraintLayout?>(R.id.clParent_itemStringDelete)!!
    val lblNombrePersona: TextView = view.findViewById<TextView?>(R.id.lbl_itemStringDelete)!!
    val btn_itemStringDelete: ImageView = view.findViewById<ImageView?>(R.id.btn_itemStringDelete)!!
}
