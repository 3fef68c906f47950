package es.bravero.manager.main.reporteHorario

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R

class ViewHolderPersonaNomina(val view: View) : RecyclerView.ViewHolder(view) {
    val clParent: ConstraintLayout = view.findViewById<ConstraintLayout?>(R.id.clParent_itemPersonaHorasNomina)!!
    val lblFecha: TextView = view.findViewById<TextView?>(R.id.lblFecha_itemPersonaHorasNomina)!!
    val lblNombre: TextView = view.findViewById<TextView?>(R.id.lblNombre_itemPersonaHorasNomina)!!
    val rcHoras: RecyclerView = view.findViewById<RecyclerView?>(R.id.rcHoras_itemPersonaHorasNomina)!!
}
