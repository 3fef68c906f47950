/*
 * Shows each route assignment of a person as a RecyclerView row, and hides rows whose IdPersona is
 * empty. Tapping a visible row opens a dialog filled with that route's dates and Titular flag. The
 * dialog's route spinner is loaded from the activity's view model and locked. Saving is handed to
 * RutaDialogClickListener with a RutaBindHandler for the row. The delete icon asks for
 * confirmation, then flags the entry, records it on the activity, removes it from the view model
 * list and refreshes every row.
 */
package es.bravero.manager.main.gestionUsers

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import es.alesagal.recycleradapter.RecyclerAdapter
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.utils.bold
import es.bravero.manager.utils.normal
import es.bravero.manager.utils.plus
import es.bravero.manager.utils.spannable

/**
 * Rows are read from listaRutas by adapter position, so it must have an entry for every position
 * the base adapter binds, or the lookup throws.
 */
class RutasPersonaAdapter(val activity: EditUserPersonasActivity,
                          private val listaRutas: ArrayList<TipoPersonaAmiCargo>,
                          onEventList: Collection<*>,
                          resourceItem: Int,
                          manager: Class<*>) :
    RecyclerAdapter<ViewHolderRutasPersona>(onEventList, resourceItem, manager) {

    override fun onBindViewHolder(holder: ViewHolderRutasPersona, position: Int) {
        val tipoPersonasUsuario = listaRutas[position]
        val lblStringDelete = holder.lblNombrePersona
        val clParent = holder.clParent

        // Entries with an empty IdPersona get no new listeners and are collapsed with GONE instead
        // of being shown.
        if (tipoPersonasUsuario.IdPersona!="") {
            clParent.visibility = View.VISIBLE

            clParent.setOnClickListener {

                val dialogRuta =
                    LayoutInflater.from(clParent.context).inflate(R.layout.dialog_rutas_posibles, null)
                val builderInfo = AlertDialog.Builder(clParent.context).setView(dialogRuta)
                val dialog = builderInfo.show()
                // Touches outside the dialog do not close it. The close icon dismisses it through
                // DismissDialogClickListener.
                dialog.setCanceledOnTouchOutside(false)

                val spnRutasPos = dialogRuta.findViewById<Spinner>(R.id.spnRutas_rutasPosibles)
                activity.loadSpinner(spnRutasPos, activity.vm.listaRutasPosibles)
                // The spinner is disabled and dimmed, so in this dialog only the dates and the
                // Titular box can be edited.
                spnRutasPos.isEnabled = false
                spnRutasPos.alpha = 0.5f
                // The spinner is set to cont + 1, one past the match's index in
                // listaRutasPosibles; a match at index 2 selects spinner row 3. If several codes
                // match, the last one wins. If none matches, the selection stays as loadSpinner
                // left it.
                var cont: Int = 0
                activity.vm.listaRutasPosibles.forEach { tipo ->
                    if (tipo.codigo == tipoPersonasUsuario.IdUsuario.toString()) {
                        spnRutasPos.setSelection(cont + 1)
                    }
                    cont++
                }

                val tvINI = dialogRuta.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles)
                // Each date label opens the activity's date picker on itself, so the chosen date
                // is shown in place of the prefilled value.
                tvINI.setOnClickListener {
                    val tvINI = dialogRuta.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles)
                    activity.datePicker(tvINI)
                }
                tvINI.text = tipoPersonasUsuario.FechaIni
                val tvFIN = dialogRuta.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles)
                tvFIN.setOnClickListener {
                    val tvFIN = dialogRuta.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles)
                    activity.datePicker(tvFIN)
                }
                tvFIN.text = tipoPersonasUsuario.FechaFin
                val cboxTitular = dialogRuta.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles)
                cboxTitular.isChecked = tipoPersonasUsuario.Titular

                val ivClose: ImageView = dialogRuta.findViewById(R.id.btnClose_rutasPosibles)
                ivClose.setOnClickListener(DismissDialogClickListener(dialog))
                val btnGuardar: Button = dialogRuta.findViewById(R.id.btnGuardar_rutasPosibles)
                // Saving receives the row's view, the bound entry and this adapter, together with
                // the dialog view and the dialog.
                btnGuardar.setOnClickListener(RutaDialogClickListener(RutaBindHandler(holder.itemView,tipoPersonasUsuario,this),dialogRuta,dialog))
            }

            // Both branches build the same bold and normal text and differ only in whether Titular
            // shows "Sí" or "No".
            if (tipoPersonasUsuario.Titular) {
                lblStringDelete.text = spannable {
                    normal("Ruta: ") + bold(tipoPersonasUsuario.Detalle) +
                            " \n" + normal("Fecha INI: ") + bold(tipoPersonasUsuario.FechaIni) +
                            " \n" + normal("Fecha FIN: ") + bold(tipoPersonasUsuario.FechaFin) +
                            " \n" + normal("Titular: ") + bold("Sí")
                }
            }else {
                lblStringDelete.text = spannable {
                    normal("Ruta: ") + bold(tipoPersonasUsuario.Detalle) +
                            " \n" + normal("Fecha INI: ") + bold(tipoPersonasUsuario.FechaIni) +
                            " \n" + normal("Fecha FIN: ") + bold(tipoPersonasUsuario.FechaFin) +
                            " \n" + normal("Titular: ") + bold("No")
                }
            }

            holder.btn_itemStringDelete.setOnClickListener { view: View ->
                val context = view.context
                val builder = AlertDialog.Builder(context)

                builder.setTitle("Eliminar ruta")
                builder.setMessage("¿Está seguro que desea eliminar la ruta ${tipoPersonasUsuario.Detalle} a ${tipoPersonasUsuario.Nombre}?")
                // The position is the one captured when the row was bound. notifyDataSetChanged
                // afterwards rebinds every row, so the remaining rows pick up their new positions.
                builder.setPositiveButton("Sí") { _: DialogInterface, _: Int ->

                    listaRutas[position].Deleted = 1

                    // The entry is kept with Deleted = 1 in the activity's list before it is
                    // removed from the view model list.
                    activity.rutasEliminadasYCambioTitular.add(listaRutas[position])
                    activity.vm.listaRutasPersonas.remove(listaRutas[position])
                    notifyDataSetChanged()
                }
                builder.setNegativeButton("No") { _: DialogInterface, _: Int -> }

                val dialog = builder.create()
                dialog.show()
            }

        }else {
            clParent.visibility = View.GONE
        }
    }
}
