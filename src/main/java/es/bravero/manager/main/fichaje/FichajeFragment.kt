/*
 * Lists clock-in records as cards and lets the user start, close, edit and delete them. Each
 * change is sent as a TipoPeticion through WS, and once its callback reports completion, refresh
 * reloads the whole list from a getFichajes response. refresh also reads the last known device
 * location into latitude and longitude, and every new or closed record copies those two fields, so
 * a record carries whatever position the latest successful lookup left there. A record counts as
 * open while horaReporteS is empty; that one test decides whether a new record may be started and
 * which options a card's menu offers. Actions that need a position first check the system location
 * setting and stop with MSG_ACTIVAR_GPS when it is off.
 */
package es.bravero.manager.main.fichaje

import android.app.TimePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import es.bravero.manager.R
import es.bravero.manager.tipos.MaterialSimpleListItem
import es.bravero.manager.tipos.TipoFichaje
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.MaterialSimpleListAdapter
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.base.baseReportListFragment.BaseReportListFragment
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import org.json.JSONArray
import org.json.JSONException
import java.util.Calendar

class FichajeFragment : BaseReportListFragment() {

    override val listenerKey: Int = 0
    override val baseReporteActivity: BaseReportActivity? = null
    /**
     * Shown by onClickListener and addItemReport when isLocationEnabled reports the location
     * setting as off.
     */
    private var MSG_ACTIVAR_GPS: String = "DEBE ACTIVAR LA UBICACIÓN/GPS PARA PODER CONTINUAR"
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Coordinates stamped on new and closed records. They stay at 0.0 until a lastLocation success
     * in refresh delivers a non-null fix, and later refreshes overwrite them only when a fix
     * arrives.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Built lazily on first access; its items are replaced as a whole by refresh and read by
     * hasOpenFichaje and showDialogChooser.
     */
    override val adapter: RVAdapter<TipoFichaje> by lazy {
        RVAdapter<TipoFichaje>(
            R.layout.card_fichaje,
            {
                // Binding is skipped for a null item, but the click listener below is still
                // attached.
                item?.let { item ->
                    with(itemView) {
                        findViewById<TextView>(R.id.tvImputacion).text = DB.getUser(item.idUsuario).detalle
                        findViewById<TextView>(R.id.tvEntradaFecha).text = item.fechaEntrada
                        findViewById<TextView>(R.id.tvEntradaHora).text = item.horaReporteE
                        // An open record shows empty exit fields. Both fields are set explicitly
                        // so that text from an earlier binding of the same card view never stays
                        // behind.
                        if (item.horaReporteS != "") {
                            findViewById<TextView>(R.id.tvSalidaFecha).text = item.fechaSalida
                            findViewById<TextView>(R.id.tvSalidaHora).text = item.horaReporteS
                        } else {
                            findViewById<TextView>(R.id.tvSalidaFecha).text = ""
                            findViewById<TextView>(R.id.tvSalidaHora).text = ""
                        }
                    }
                }

                // Passes the holder's current position, which showDialogChooser uses as an index
                // into adapter.items.
                itemView.findViewById<CardView>(R.id.cardView).setOnClickListener {
                    onClickListener(adapterPosition)
                }
            }
        )
    }

    /**
     * Runs inside context?.apply, so nothing happens while the fragment has no context; inside the
     * block, this is the Context.
     */
    override fun refresh() {
        context?.apply {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // Only coarse-location permission is checked, and without it latitude and longitude
            // keep their earlier values. The lookup is asynchronous, so the getFichajes request
            // below is sent without waiting for it.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        latitude = location.latitude
                        longitude = location.longitude
                        this.log("latitude=$latitude, longitude=$longitude")
                    }
                }
            }

            val r = TipoPeticion()
            // The request payload is the JSON of the first entry of DB.users.
            val u = DB.users[0]
            val json = u.toJson()
            // Every request in this class has the same shape: key F.MD5, an operation name in
            // peticion, and data produced by F.Security.encrypt with that same key.
            r.key = F.MD5
            r.peticion = "getFichajes"
            r.data = F.Security.encrypt(json, r.key)

            WS(this, r, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    val decrypt: String
                    try {
                        // The response is decrypted with the key carried in the response, not with
                        // r.key. A failure shows a dialog and leaves the current list untouched.
                        decrypt = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (ex: Exception) {
                        context.log(ex)
                        context.dialog("Error Mobile Decrypt")
                        return
                    }

                    val jsonItems = ArrayList<TipoFichaje>()
                    try {
                        // Any bad element aborts the whole parse, so the adapter keeps its old
                        // items rather than showing a partial list. For example, if element 3 of 5
                        // fails, none of the 5 are shown.
                        val json = JSONArray(decrypt)
                        for (i in 0 until json.length()) {
                           val jsonFichaje = json.getJSONObject(i)
                            val tipoFichaje = TipoFichaje(jsonFichaje)
                            jsonItems.add(tipoFichaje)
                        }
                    } catch (e: Exception) {
                        context.log(e)
                        context.dialog("Error Mobile Deserialize")
                        return
                    }

                    // This is the only place the list is replaced, and every completed save
                    // reaches it through refresh.
                    adapter.items = jsonItems
                }

                // Retry calls refresh again, which means a new location lookup and a new request;
                // cancelling finishes the hosting activity.
                override fun onError(respuesta: TipoRespuesta) {
                    context.dialog(
                        respuesta.estado + "\n¿Reintentar?",
                        okListener = { refresh() },
                        cancelListener = { activity?.finish() })
                }

                // Offers the same retry choice as onError, but the message comes from respuesta
                // instead of estado.
                override fun onDenied(respuesta: TipoRespuesta) {
                    context.dialog(
                        respuesta.respuesta + "\n¿Reintentar?",
                        okListener = { refresh() },
                        cancelListener = { activity?.finish() })
                }

                // No retry is offered here; the case is handed to F.onObsolete with the activity.
                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(activity)
                }
            })
        }
    }

    /**
     * Only the system location setting is checked here, not the permission; while it is off the
     * options dialog is never shown.
     */
    override fun onClickListener(position: Int) {
        if (canGetLocation()) {
            showDialogChooser(position)
        } else {
            context.dialog(MSG_ACTIVAR_GPS)
        }
    }

    /**
     * An open record blocks a new one before the location setting is even checked. The open test
     * uses the list from the last refresh.
     */
    override fun addItemReport() {
        if (!hasOpenFichaje()) {
            if (canGetLocation()) {
            abrirFichajeSinSeleccionUser()
        } else {
            context.dialog(MSG_ACTIVAR_GPS)
        }
        } else {
            context.dialog("Hay un horario abierto")
        }
    }

    fun canGetLocation() : Boolean {
        // Throws if the fragment has no context, because of the !! on context.
        return isLocationEnabled(context!!)
    }

    fun isLocationEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A missing LOCATION_MODE setting is treated as off, so the method then returns false.
            val locationMode: Int = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                Settings.Secure.LOCATION_MODE_OFF
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            // Older versions: any non-empty list of allowed providers counts as enabled
            val locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    private fun showDialogChooser(position: Int) {
        val fichaje = adapter.items[position]
        // The activity serves as the Context for the list items; while it is null, no dialog is
        // shown.
        val context = activity
        if (context != null) {
            // An empty exit hour means the record is open, and the menu offers close and delete.
            // Any other value means it is closed, and the menu offers edit entry, edit exit and
            // delete.
            when (fichaje.horaReporteS) {
                "" -> {
                    val adapter: MaterialSimpleListAdapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
                        override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
                            dialog?.dismiss()

                            // The index follows the order of the add calls below: 0 is Cerrar and
                            // 1 is Eliminar. delete runs only after the confirmation's OK.
                            when (index) {
                                0 -> cerrarFichaje(fichaje)
                                1 -> this@FichajeFragment.context.dialog("¿Seguro que desea eliminar el registro horario #${fichaje.idFichaje}?", okListener = { delete(fichaje) }, cancelListener = null)
                            }
                        }
                    })

                    adapter.add(MaterialSimpleListItem.Builder(context)
                        .content("Cerrar")
                        .icon(R.drawable.ic_timer_off)
                        .build())
                    adapter.add(MaterialSimpleListItem.Builder(context)
                        .content("Eliminar")
                        .icon(R.drawable.ic_delete)
                        .build())

                    MaterialDialog.Builder(activity!!)
                        .title("Opciones horario #${fichaje.idFichaje}")
                        .adapter(adapter, null)
                        .show()
                }
                else -> {
                    val adapter: MaterialSimpleListAdapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
                        override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
                            dialog?.dismiss()

                            // 0 edits the entry time, 1 edits the exit time and 2 deletes after
                            // confirmation, matching the three add calls below. view!! throws if
                            // the fragment's view is gone when an item is picked.
                            when (index) {
                                0 -> clickTimePicker(view!!, fichaje,true)
                                1 -> clickTimePicker(view!!, fichaje, false)
                                2 -> this@FichajeFragment.context.dialog("¿Seguro que desea eliminar el registro horario #${fichaje.idFichaje}?", okListener = { delete(fichaje) }, cancelListener = null)
                            }
                        }
                    })

                    adapter.add(MaterialSimpleListItem.Builder(context)
                        .content("Editar hora de entrada")
                        .icon(R.drawable.ic_edit)
                        .build())

                    adapter.add(MaterialSimpleListItem.Builder(context)
                        .content("Editar hora de salida")
                        .icon(R.drawable.ic_edit)
                        .build())

                    adapter.add(MaterialSimpleListItem.Builder(context)
                        .content("Eliminar")
                        .icon(R.drawable.ic_delete)
                        .build())

                    MaterialDialog.Builder(activity!!)
                        .title("Opciones horario #${fichaje.idFichaje}")
                        .adapter(adapter, null)
                        .show()
                }
            }
        }
    }

    /**
     * Reuses the setFichaje operation with the deleted flag set. On completion the list is
     * reloaded, so the card goes away only if the next getFichajes response leaves the record out.
     */
    fun delete (fichaje: TipoFichaje) {
        var json = ""
        try {
            // The delete is sent as a normal save with the deleted flag set. The flag is set on
            // the shared list item only while its JSON is written, so a failed delete leaves it off.
            fichaje.deleted = true
            json = fichaje.toJson()
            fichaje.deleted = false
        } catch (e: JSONException) {
            context.log(e)
        }

        val r: TipoPeticion = TipoPeticion()
        r.key = F.MD5
        r.peticion = "setFichaje"

        try {
            r.data = F.Security.encrypt(json, r.key)
        } catch (ex: Exception) {
            context.log(ex)
        }
        // Unlike refresh, these failure callbacks show the message with no retry: estado for
        // onError and respuesta for onDenied.
        WS(activity, r, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                refresh()
            }
            override fun onError(respuesta: TipoRespuesta) {
                activity.dialog(respuesta.estado)
            }
            override fun onDenied(respuesta: TipoRespuesta) {
                activity.dialog(respuesta.respuesta)
            }
            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(activity)
            }
        })
    }

    // An open record is one without an exit time
    private fun hasOpenFichaje (): Boolean{
        // Stops at the first open record. An empty list returns false, so a new record may then be
        // started.
        var hasOpen = false
        for (fichaje: TipoFichaje in adapter.items) {
            if (fichaje.horaReporteS == "") {
                hasOpen = true
                break
            }
        }
        return hasOpen
    }

    private fun abrirFichaje() {
        val context = context

        if (context != null) {
            val users = DB.users
            val materialItems = users.map { usuario -> usuario.detalle }
            val c = Calendar.getInstance()
            val dia = F.DateTime.Date(c).toString()
            val hora = F.DateTime.Time(c).toString()

            val dialogBuilder = MaterialDialog.Builder(context)
                .title("Seleccione puesto")
                .items(materialItems)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {
                        val usuario = users[which]
                        context.dialog(
                            "¿Desea iniciar la jornada para el puesto ${usuario.detalle} a las $hora?",
                            okListener = {
                                val nuevoFichaje = TipoFichaje()
                                nuevoFichaje.idPersona = usuario.idPersona
                                nuevoFichaje.idUsuario = usuario.idUsuario
                                nuevoFichaje.idPersonaResponsable = usuario.idPersonaResponsable
                                nuevoFichaje.fechaEntrada = dia
                                nuevoFichaje.horaReporteE = hora
                                nuevoFichaje.horaRealE = hora
                                nuevoFichaje.fechaSalida = "01/01/1900"
                                nuevoFichaje.horaReporteS = ""
                                nuevoFichaje.horaRealS = ""
                                nuevoFichaje.latitudE = latitude
                                nuevoFichaje.longitudE = longitude


                                val nuevoFichajeJson = nuevoFichaje.toJson()

                                try {
                                    val r = TipoPeticion()
                                    r.key = F.MD5
                                    r.peticion = "setFichaje"
                                    r.data = F.Security.encrypt(nuevoFichajeJson, r.key)
                                    WS(activity, r, object : WS.Callback {
                                        override fun onCompleted(respuesta: TipoRespuesta) {
                                            refresh()
                                        }
                                        override fun onError(respuesta: TipoRespuesta) {
                                            context.dialog(respuesta.estado)
                                        }
                                        override fun onDenied(respuesta: TipoRespuesta) {
                                            context.dialog(respuesta.respuesta)
                                        }
                                        override fun onObsolete(respuesta: TipoRespuesta) {
                                            F.onObsolete(activity)
                                        }
                                    })
                                } catch (ex: Exception) {
                                    context.log(ex)
                                }
                            })
                    }
                })

            dialogBuilder.show()
        }
    }

    /**
     * Starts a record for the user stored in sharedPreference rather than one picked from
     * DB.users.
     */
    private fun abrirFichajeSinSeleccionUser() {
        val context = context

        if (context != null) {
            val users = DB.users
            val materialItems = users.map { usuario -> usuario.detalle }
            // The clock is read before the confirmation dialog, so the recorded entry time is the
            // one shown in the prompt even if OK is pressed minutes later.
            val c = Calendar.getInstance()
            val dia = F.DateTime.Date(c).toString()
            val hora = F.DateTime.Time(c).toString()

            context.dialog(
                "¿Desea iniciar la jornada para el puesto ${sharedPreference.getValueString(SharedPreference.names.NAME_USUARIO.string)} a las $hora?",
                okListener = {
                    val nuevoFichaje = TipoFichaje()
                    nuevoFichaje.idPersona = sharedPreference.getValueString(SharedPreference.names.IDPERSONA.string)!!
                    nuevoFichaje.idUsuario = sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string)
                    var idPersonaResponsble = ""
                    for (usuario: TipoUsuario in users) {
                        // The loop does not break, so if several users share the stored id, the
                        // last match wins. With no match, the responsible person stays an empty
                        // string.
                        if (sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string) == usuario.idUsuario) {
                            idPersonaResponsble = usuario.idPersonaResponsable
                        }
                    }
                    nuevoFichaje.idPersonaResponsable = idPersonaResponsble
                    nuevoFichaje.fechaEntrada = dia
                    nuevoFichaje.horaReporteE = hora
                    nuevoFichaje.horaRealE = hora
                    nuevoFichaje.fechaSalida = "01/01/1900"
                    nuevoFichaje.horaReporteS = ""
                    nuevoFichaje.horaRealS = ""
                    nuevoFichaje.latitudE = latitude
                    nuevoFichaje.longitudE = longitude


                    val nuevoFichajeJson = nuevoFichaje.toJson()

                    try {
                        val r = TipoPeticion()
                        r.key = F.MD5
                        r.peticion = "setFichaje"
                        r.data = F.Security.encrypt(nuevoFichajeJson, r.key)
                        WS(activity, r, object : WS.Callback {
                            override fun onCompleted(respuesta: TipoRespuesta) {
                                // The user id is copied to ID_USUARIO_FICHAJE only after a
                                // successful save, and only then is the list reloaded.
                                sharedPreference.save(SharedPreference.names.ID_USUARIO_FICHAJE.string, sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))
                                refresh()
                            }
                            override fun onError(respuesta: TipoRespuesta) {
                                context.dialog(respuesta.estado)
                            }
                            override fun onDenied(respuesta: TipoRespuesta) {
                                context.dialog(respuesta.respuesta)
                            }
                            override fun onObsolete(respuesta: TipoRespuesta) {
                                F.onObsolete(activity)
                            }
                        })
                    } catch (ex: Exception) {
                        // Errors while building or sending the request are only logged; the user
                        // sees no message.
                        context.log(ex)
                    }
                }, cancelListener = null)
        }
    }

    /**
     * Changes the given list item in place. Its exit fields are overwritten before the request, so
     * even if the save fails, the item in adapter.items stays closed for hasOpenFichaje until the
     * next refresh replaces the list.
     */
    fun cerrarFichaje(fichaje: TipoFichaje) {
        val context = context

        if (context != null) {
            // The time is taken before the prompt, so the confirmed exit time equals the one shown
            // in the message.
            val c = Calendar.getInstance()
            val dia = F.DateTime.Date(c).toString()
            val hora = F.DateTime.Time(c).toString()

            context.dialog(
                "¿Desea terminar la jornada para el puesto ${DB.getUser(fichaje.idUsuario).detalle} a las $hora?",
                okListener = {
                    fichaje.horaReporteS = hora
                    fichaje.horaRealS = hora
                    fichaje.fechaSalida = dia
                    fichaje.latitudS = latitude
                    fichaje.longitudS = longitude
                    val fichajeJson = fichaje.toJson()

                    try {
                        val r = TipoPeticion()
                        r.key = F.MD5
                        r.peticion = "setFichaje"
                        r.data = F.Security.encrypt(fichajeJson, r.key)
                        WS(activity, r, object : WS.Callback {
                            override fun onCompleted(respuesta: TipoRespuesta) {
                                refresh()
                            }
                            override fun onError(respuesta: TipoRespuesta) {
                                context.dialog(respuesta.estado)
                            }
                            override fun onDenied(respuesta: TipoRespuesta) {
                                context.dialog(respuesta.respuesta)
                            }
                            override fun onObsolete(respuesta: TipoRespuesta) {
                                F.onObsolete(activity)
                            }
                        })
                    } catch (ex: Exception) {
                        context.log(ex)
                    }
                }, cancelListener = null)
        }
    }

    /**
     * Opens a 24-hour picker preset to the current time. The picked value replaces only the entry
     * or exit hour and never the dates.
     */
    fun clickTimePicker(view: View, fichaje: TipoFichaje, isEntrada: Boolean)  {
        val c = Calendar.getInstance()
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val min = c.get(Calendar.MINUTE)

        val tpk = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker?, hourOfDay: Int, minute: Int) {
                // Pads to two digits; for example, hour 9 and minute 5 become "09:05", the HH:mm
                // form that the splits below read back.
                val currentHour: String = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                val currentMinute: String = if (minute < 10) "0$minute" else "$minute"
                var isValid: Boolean = true

                // The entry time must not be later than the exit time
                if (fichaje.fechaSalida != fichaje.fechaEntrada) {
                    // An exit on a later day takes any clock time
                } else if (isEntrada) {
                    // Both pickers compare only hour and minute on the same day. The split assumes
                    // "HH:mm"; a malformed stored time throws here.
                    val horaSalida = fichaje.horaReporteS.split(":")[0].toInt()
                    val minutoSalida = fichaje.horaReporteS.split(":")[1].toInt()
                    // The entry time must not pass the stored exit time. With an exit of 17:30,
                    // picking 17:45 fails because 30 < 45, while 17:30 is allowed, since equal
                    // times pass.
                    if (horaSalida < hourOfDay) {
                        isValid = false
                    } else if (horaSalida == hourOfDay) {
                        if (minutoSalida < minute) {
                            isValid = false
                        }
                    }
                } else {
                    val horaEntrada = fichaje.horaReporteE.split(":")[0].toInt()
                    val minutoEntrada = fichaje.horaReporteE.split(":")[1].toInt()
                    // The exit time must not come before the stored entry time. With an entry of
                    // 08:15, picking 08:10 fails and picking 08:15 passes.
                    if (horaEntrada > hourOfDay) {
                        isValid = false
                    } else if (horaEntrada == hourOfDay) {
                        if (minutoEntrada > minute) {
                            isValid = false
                        }
                    }
                }

                if (isValid) {
                    // The list item is changed before the request, so it holds the new time even
                    // if the update fails, until refresh replaces the list.
                    if (isEntrada) fichaje.horaReporteE = currentHour + ":" + currentMinute else fichaje.horaReporteS = currentHour + ":" + currentMinute
                    try {
                        val r = TipoPeticion()
                        r.key = F.MD5
                        // Time edits use the UpdateFichaje operation, while opening, closing and
                        // deleting use setFichaje.
                        r.peticion = "UpdateFichaje"
                        r.data = F.Security.encrypt(fichaje.toJson(), r.key)
                        WS(activity, r, object : WS.Callback {
                            override fun onCompleted(respuesta: TipoRespuesta) {
                                Toast.makeText(context, "Fichaje actualizado con éxito", Toast.LENGTH_LONG).show()
                                refresh()
                            }
                            override fun onError(respuesta: TipoRespuesta) {
                                this@FichajeFragment.dialog(respuesta.estado)
                            }
                            override fun onDenied(respuesta: TipoRespuesta) {
                                this@FichajeFragment.dialog(respuesta.respuesta)
                            }
                            override fun onObsolete(respuesta: TipoRespuesta) {
                                F.onObsolete(activity)
                            }
                        })
                    } catch (ex: java.lang.Exception) {
                        this@FichajeFragment.log(ex)
                    }
                } else {
                    // This same message is shown when an exit time is rejected.
                    Toast.makeText(context, "Error. La hora de entrada debe ser inferior a la hora de salida.", Toast.LENGTH_SHORT).show()
                }
            }

          }, hour, min, true)
        tpk.show()
    }
}
