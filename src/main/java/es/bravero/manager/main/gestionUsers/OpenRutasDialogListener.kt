/*
 * Shows a modal dialog that assigns one of the activity's possible routes to the chosen person,
 * with start date, end date and holder flag. On save, the handler checks the spinner choice and
 * the dates and rejects a route already in the person's list. It then builds a TipoPersonaAmiCargo
 * from the dialog and vm.personaElegida, appends it to vm.listaRutasPersonas and redraws the list
 * through setupRcRutasPersona. If the holder box is ticked and vm.listaUsuariosAMicargo already
 * has a holder for that route, a confirmation dialog decides who keeps the flag. The date labels
 * hand themselves to activity.datePicker, and the close icon discards everything.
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
import android.widget.Toast
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import java.text.SimpleDateFormat
import java.util.Calendar

class OpenRutasDialogListener(private val activity: EditUserPersonasActivity) : View.OnClickListener{

    override fun onClick(v: View?) {
        val dialogView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_rutas_posibles, null)

        val dialog = AlertDialog.Builder(activity).setView(dialogView).show()
        // A tap outside no longer closes the dialog; only the close icon or a save that reaches
        // the end of the handler dismisses it.
        dialog.setCanceledOnTouchOutside(false)

        // -----------  controles de la ventana
        val spnRutas = dialogView.findViewById<Spinner>(R.id.spnRutas_rutasPosibles)

        // inicializo el spinner
        activity.loadSpinner(spnRutas, activity.vm.listaRutasPosibles)

        dialogView.findViewById<Button>(R.id.btnGuardar_rutasPosibles).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Position 0 of the spinner is treated as "no route chosen", so the first real
                // route must be at position 1 or later.
                if(spnRutas?.selectedItemPosition == 0){
                    Toast.makeText(activity, "Debes seleccionar una ruta", Toast.LENGTH_SHORT).show()
                    return
                }
                // Both labels show the placeholder --/--/-- until a date has been picked into
                // them, so either placeholder blocks the save.
                if(dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles).text == "--/--/--"
                    || dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles).text == "--/--/--"){
                    Toast.makeText(activity, "Debes elegir la fecha de inicio y la fecha de fin", Toast.LENGTH_SHORT).show()
                    return
                }

                // The labels must hold dd/MM/yyyy text, since SimpleDateFormat.parse throws
                // ParseException on text it cannot read.
                val sdf = SimpleDateFormat("dd/MM/yyyy")
                val fechaFin = sdf.parse(dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles).text.toString())
                val fechaIni = sdf.parse(dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles).text.toString())
                // Today at midnight, so an end date of today is accepted.
                val hoy = sdf.parse(sdf.format(Calendar.getInstance().time))
                // sumo 6 meses
                val mhoy = Calendar.getInstance()
                // The limit is 180 days from the current moment, not calendar months, and it keeps
                // the time of day. Because parsed dates fall at midnight, a start 180 days ahead
                // is accepted, while a start 181 days ahead is rejected.
                mhoy.add(Calendar.DAY_OF_YEAR, 180)
                val seisMeses = mhoy.time

                // compruebo que la fehca final NO sea inferior a hoy
                if(fechaFin.compareTo(hoy) < 0){
                    Toast.makeText(activity, "La fecha de fin no puede ser inferior a hoy", Toast.LENGTH_SHORT).show()
                    return
                }
                // compruebo que la fecha de inicio NO sea superior a la fecha de fin
                if(fechaIni.compareTo(fechaFin) > 0){
                    Toast.makeText(activity, "La fecha de inicio no puede ser mayor a la fecha de fin", Toast.LENGTH_SHORT).show()
                    return
                }
                // compruebo que la fecha de inicio NO sea superior a 6 meses
                if(fechaIni.compareTo(seisMeses) > 0){
                    Toast.makeText(activity, "La fecha de inicio no debe ser superior a 6 meses", Toast.LENGTH_SHORT).show()
                    return
                }

                // creo un objeto persona
                val personaAniadir = TipoPersonaAmiCargo()
                // compruebo si no existe ya
                val existe = activity.vm.listaRutasPersonas.any { it.Detalle == dialogView.findViewById<Spinner>(R.id.spnRutas_rutasPosibles)?.selectedItem }
                if(existe){
                    Toast.makeText(activity, "Ya existe esa asignación de ruta al usuario.", Toast.LENGTH_SHORT).show()
                    return
                }

                personaAniadir.FechaIni = dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles).text.toString()
                personaAniadir.FechaFin = dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles).text.toString()
                personaAniadir.Titular = dialogView.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles).isChecked
                personaAniadir.Perfil = activity.vm.personaElegida.Perfil
                personaAniadir.Nombre =  activity.vm.personaElegida.Nombre
                personaAniadir.HorasSemana = activity.vm.personaElegida.HorasSemana
                personaAniadir.HorasDia = activity.vm.personaElegida.HorasDia
                personaAniadir.IdPersona = activity.vm.personaElegida.IdPersona
                // el id de usuario y el detalle los saco de la lista de rutas posibles
                activity.vm.listaRutasPosibles.forEach { ruta ->
                    if(ruta.descripcion == dialogView.findViewById<Spinner>(R.id.spnRutas_rutasPosibles)?.selectedItem){
                        // Routes are matched by description. If several possible routes share it,
                        // the last match supplies both values.
                        personaAniadir.Detalle = ruta.descripcion
                        // This route code becomes IdUsuario, the key used below to look for an
                        // existing holder of the same route.
                        personaAniadir.IdUsuario = ruta.codigo.toInt()
                    }
                }
                // compruebo que la ruta seleccionada y el checkbox no se apliquen a una persona cuando ya hay un titular
                val checkbox = dialogView.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles)
                if(checkbox.isChecked){
                    var hayTitular = false
                    // Any entry in listaUsuariosAMicargo with the same IdUsuario and Titular set
                    // counts as a holder.
                    activity.vm.listaUsuariosAMicargo.forEach { persona ->
                        if(persona.IdUsuario == personaAniadir.IdUsuario && persona.Titular){
                            // One confirmation dialog opens for each existing holder found; the
                            // new assignment is added by the first answer only.
                            hayTitular = true

                            // The confirmation does not block. The save handler goes on, and the
                            // answer is applied later, after the input dialog has already been
                            // dismissed.
                            val dialog = AlertDialog.Builder(activity)
                            dialog.setTitle("Atención")
                            dialog.setMessage("Existe otra persona como titular de esta ruta (${persona.Nombre}). ¿Está seguro que poner de titular A ${personaAniadir.Nombre}?")
                            dialog.setPositiveButton("Sí", object: DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // The existing holder object is changed in place and queued in
                                    // rutasEliminadasYCambioTitular, so the activity can act on it
                                    // later.
                                    persona.Titular = false
                                    activity.rutasEliminadasYCambioTitular.add(persona)
                                    if (personaAniadir !in activity.vm.listaRutasPersonas) activity.vm.listaRutasPersonas.add(personaAniadir)
                                    activity.setupRcRutasPersona(activity.vm.listaRutasPersonas)

                                }
                            })
                            dialog.setNegativeButton("No", object: DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // desactivo el checkbox
                                    val checkbox = dialogView.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles)
                                    checkbox.isChecked = false
                                    // Declining still adds the new assignment, but stores it as a
                                    // non-holder and leaves the existing holder untouched.
                                    personaAniadir.Titular = false
                                    if (personaAniadir !in activity.vm.listaRutasPersonas) activity.vm.listaRutasPersonas.add(personaAniadir)
                                    activity.setupRcRutasPersona(activity.vm.listaRutasPersonas)
                                }
                            })
                            val alert = dialog.create()
                            alert.show()
                        }
                    }
                    // sin otro titular en la ruta se añade directamente
                    if(!hayTitular){
                        activity.vm.listaRutasPersonas.add(personaAniadir)
                        activity.setupRcRutasPersona(activity.vm.listaRutasPersonas)
                    }
                }else{
                    // Without the holder box ticked, no holder check is made and the assignment is
                    // added at once.
                    activity.vm.listaRutasPersonas.add(personaAniadir)
                    activity.setupRcRutasPersona(activity.vm.listaRutasPersonas)
                }

                // This runs on every path that gets this far, including the case where
                // confirmation dialogs are still waiting for an answer.
                dialog.dismiss()
            }

        })
        dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Whatever date ends up in this label is the text the save handler later checks
                // against the placeholder and parses.
                activity.datePicker(dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles))
            }
        })
        dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity.datePicker(dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles))
            }
        })
        dialogView.findViewById<ImageView>(R.id.btnClose_rutasPosibles).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closing here changes no list; nothing entered in the dialog is kept.
                dialog.dismiss()
            }
        })
    }
}
