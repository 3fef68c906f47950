package es.bravero.manager.main.tareas

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R

class ViewHolderTareasAniadir(val view: View) : RecyclerView.ViewHolder(view) {
    val clParent: ConstraintLayout = view.findViewById<ConstraintLayout?>(R.id.clParent_itemStringDelete)!!
    val lbl: TextView = view.findViewById<TextView?>(R.id.lbl_itemStringDelete)!!
    val btnDelete: ImageView = view.findViewById<ImageView?>(R.id.btn_itemStringDelete)!!
}
