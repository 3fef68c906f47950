/*
 * Validates and applies the route, dates and holder flag chosen in a route dialog for one person
 * in the list that RutaBindHandler binds. It checks, in turn, that a route is picked and that both
 * dates are set and consistent, showing a toast and keeping the dialog open on the first failure.
 * On success it writes the dates and holder flag into handler.item. If the person becomes holder
 * and someone else already holds it, a confirmation dialog asks how to resolve the clash. The
 * activity's routes list is then redrawn through setupRcRutasPersona.
 */
package es.bravero.manager.main.gestionUsers

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import es.bravero.manager.R
import java.text.SimpleDateFormat
import java.util.Calendar

class RutaDialogClickListener(private val handler: RutaBindHandler, private val dialogView: View, private val alertDialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Recupero la ruta que se quiere asociar
        val spinner = dialogView.findViewById<Spinner>(R.id.spnRutas_rutasPosibles)
        // Spinner position 0 is treated as no route chosen.
        if (spinner.selectedItemPosition == 0) {
            Toast.makeText(handler.itemView.context, "Debes seleccionar una ruta", Toast.LENGTH_SHORT).show()
        } else {
            val fechaIni = dialogView.findViewById<TextView>(R.id.lblFechaINI_rutasPosibles)
            // The literal "--/--/--" is what the date labels hold while no date has been picked,
            // so it counts as missing.
            if (fechaIni.text != "--/--/--") {
                val fechaFin = dialogView.findViewById<TextView>(R.id.lblFechaFin_rutasPosibles)
                if (fechaFin.text != "--/--/--") {
                    // Both labels must hold text in dd/MM/yyyy form for the parses below to yield
                    // dates.
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    val fechaFinDate = sdf.parse(fechaFin.text.toString())
                    val fechaIniDate = sdf.parse(fechaIni.text.toString())
                    // Today at midnight, so an end date of today is accepted.
                    val fechaActual = sdf.parse(sdf.format(Calendar.getInstance().time))

                    // Fecha dentro de 6 meses
                    val fechaDentroDe6Meses = Calendar.getInstance()
                    // The limit is 180 days from now, including the current time of day, not six
                    // calendar months. Because the start date parses to midnight, a start exactly
                    // 180 days ahead passes, while 181 days ahead is rejected.
                    fechaDentroDe6Meses.add(Calendar.DAY_OF_YEAR, 180)
                    val fechaDentroDe6MesesDate = fechaDentroDe6Meses.time

                    // Checks run in order: end not before today, start not after end, start not
                    // beyond 180 days. Only the first failure is shown.
                    if (fechaFinDate < fechaActual) {
                        Toast.makeText(handler.itemView.context, "La fecha de fin no puede ser inferior a hoy", Toast.LENGTH_SHORT).show()
                    } else {
                        if (fechaIniDate > fechaFinDate) {
                            Toast.makeText(handler.itemView.context, "La fecha de inicio no puede ser mayor a la fecha de fin", Toast.LENGTH_SHORT).show()
                        } else if (fechaIniDate > fechaDentroDe6MesesDate) {
                            Toast.makeText(handler.itemView.context, "La fecha de inicio no debe ser superior a 6 meses", Toast.LENGTH_SHORT).show()
                        } else {
                            // The dates are stored as the label text, in the same dd/MM/yyyy form,
                            // not as parsed dates.
                            handler.item.FechaIni = fechaIni.text.toString()
                            handler.item.FechaFin = fechaFin.text.toString()
                            val cboxTitular = dialogView.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles)
                            handler.item.Titular = cboxTitular.isChecked
                            if (cboxTitular.isChecked) {

                                // Every person in listaUsuariosAMicargo is checked, and the loop
                                // does not stop at the first match, so each conflicting holder
                                // opens its own confirmation dialog.
                                for (item in handler.adapter.activity.vm.listaUsuariosAMicargo) {
                                    // A conflict is a different person (another IdPersona) with
                                    // the same IdUsuario who is already marked as holder. The
                                    // person being edited never matches itself.
                                    if (item.IdUsuario == handler.item.IdUsuario && item.Titular && item.IdPersona != handler.item.IdPersona) {
                                        val builder = AlertDialog.Builder(handler.itemView.context)

                                        builder.setTitle("Atención")
                                        builder.setMessage("Existe otra persona como titular de esta ruta (${item.Nombre}). ¿Está seguro que poner de titular a ${handler.item.Nombre}?")

                                        // Configurar los botones
                                        builder.setPositiveButton("Sí") { dialog, which -> // Acciones a realizar cuando se hace clic en el botón "Sí"
                                            item.Titular = false
                                            // On "Sí", item is the other person found above: it stops
                                            // being holder and is sent with the save.
                                            handler.adapter.activity.rutasEliminadasYCambioTitular.add(item)
                                            // Redrawing the routes list makes the holder change
                                            // visible once the user confirms.
                                            handler.adapter.activity.setupRcRutasPersona(handler.adapter.activity.vm.listaRutasPersonas)
                                        }

                                        // Choosing No undoes the holder choice on both the
                                        // checkbox and the item. Only the new holder is reverted,
                                        // so the existing holder keeps the role.
                                        builder.setNegativeButton("No") { dialog, _ ->
                                            // Acciones a realizar cuando se hace clic en el botón "No"
                                            cboxTitular.isChecked =false
                                            handler.item.Titular = false
                                            handler.adapter.activity.setupRcRutasPersona(handler.adapter.activity.vm.listaRutasPersonas)
                                        }

                                        // Mostrar el cuadro de diálogo
                                        val dialog = builder.create()
                                        // This dialog is shown without blocking, so the code
                                        // continues and the route dialog is dismissed below before
                                        // the user answers.
                                        dialog.show()
                                    }
                                }
                            } else {
                                // When the person is not made holder, no conflict can arise, so
                                // the list is redrawn at once.
                                handler.adapter.activity.setupRcRutasPersona(handler.adapter.activity.vm.listaRutasPersonas)
                            }

                            // This is reached only when every check has passed. Each earlier
                            // failure shows a toast and leaves the dialog open for correction.
                            alertDialog.dismiss()
                        }
                    }
                } else Toast.makeText(
                    handler.itemView.context,
                    "Debes elegir la fecha de inicio y la fecha de fin",
                    Toast.LENGTH_SHORT
                ).show()
            } else Toast.makeText(
                handler.itemView.context,
                "Debes elegir la fecha de inicio y la fecha de fin",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
