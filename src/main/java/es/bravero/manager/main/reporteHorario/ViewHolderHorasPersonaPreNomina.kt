package es.bravero.manager.main.reporteHorario

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R

class ViewHolderHorasPersonaPreNomina(val view: View) : RecyclerView.ViewHolder(view) {
    val clParent: ConstraintLayout = view.findViewById<ConstraintLayout?>(R.id.clParent_itemHoraNomina)!!
    val lblNombre: TextView = view.findViewById<TextView?>(R.id.lblNombre_itemHoraNomina)!!
    val btnDelete: ImageView = view.findViewById<ImageView?>(R.id.btnDelete_itemHoraNomina)!!
}
