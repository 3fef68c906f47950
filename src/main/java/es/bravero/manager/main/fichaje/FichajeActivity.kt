/*
 * Records a clock-in or clock-out entry for a user. In ADD mode a user is picked from the spinner
 * and an entry time is chosen; in EDIT mode a record passed in through serial gets its exit time.
 * loadData wires the time picker, sets up the layout for the mode and asks once for the last known
 * location. validateData checks the inputs, and saveData fills the record with the picked time,
 * the current date and time and the coordinates, then submits it as a "setFichaje" request. The
 * screen closes only when that request completes.
 */
package es.bravero.manager.main.fichaje

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoFichaje
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.adapters.AdapterSpinnerUsuario
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivityInterface.MODE
import es.bravero.manager.utils.db.DB
import kotlinx.android.synthetic.main.activity_fichaje.*
import java.util.Calendar

class FichajeActivity : BaseReportActivity() {
    private var fichaje: TipoFichaje? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Both coordinates stay 0.0 until the location callback delivers a non-null fix, so a save
     * before then, or with no known location, stores 0.0 for both.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    override val activity = this
    override val themeId  = C.FRAGMENT.FICHAJE.third
    override val contentView = R.layout.activity_fichaje

    /**
     * Suppressing the lint warning here covers lastLocation, which is only reached inside the
     * explicit coarse-location permission check below.
     */
    @SuppressLint("MissingPermission")
    override fun loadData() {
            fichaje = serial as TipoFichaje?
            spImputacion.adapter = AdapterSpinnerUsuario(this, DB.getUsers())
            // The picker opens in 24-hour mode, preset to the current hour and minute with seconds
            // at 0. The chosen time becomes the button text, which validateData checks and
            // saveData stores as the reported time.
            btnHora.setOnClickListener {
                val now = Calendar.getInstance()
                val tpd = TimePickerDialog()
                tpd.initialize(
                        TimePickerDialog.OnTimeSetListener {
                            _, hourOfDay, minute, _ ->
                            btnHora.text = F.DateTime.Time(hourOfDay, minute).toString()
                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        0,
                        true
                )
                tpd.setCancelable(true)
                tpd.show(fragmentManager, "TimePickerDialog")
            }
            // The same button sets the entry time in ADD and the exit time in EDIT. The label text
            // and the hidden layout switch with the mode.
            when (mode) {
                MODE.ADD -> {
                    title = "Nuevo horario"
                    tvHora.text = getText(R.string.hora_de_entrada)
                    tvImputacion.isEnabled = true
                    spImputacion.isEnabled = true
                    llHoraEntrada.visibility = View.GONE
                }
                MODE.EDIT -> {
                    title = "Horario #${fichaje?.idFichaje}"
                    tvHoraEntrada.text = fichaje?.horaReporteE
                    tvHora.text = getText(R.string.hora_de_salida)
                    tvImputacion.isEnabled = false
                    spImputacion.isEnabled = false
                    // EDIT needs a record from serial; a null fichaje throws here, and the
                    // spinner is locked to its user.
                    spImputacion.setSelection((spImputacion.adapter as AdapterSpinnerUsuario).getPosition(fichaje!!.idUsuario))
                    llHoraSalida.visibility = View.GONE
                }
            }
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // Without coarse location permission, no lookup is made and a dialog is shown that
            // closes the screen from its callback.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED) {
                // The listener runs asynchronously, and lastLocation can deliver null, in which
                // case the coordinates are left unchanged.
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    if (location != null) {
                        latitude = location.latitude
                        longitude = location.longitude
                        log("latitude=$latitude, longitude=$longitude")
                    }
                }
            } else {
                dialog ("No tiene permisos"){ finish() }
            }
    }

    override fun validateData(): Boolean {
        // Only ADD needs a selection, since EDIT keeps the record's own user and locks the
        // spinner.
        if (mode == MODE.ADD && spImputacion.selectedItem == null) {
            dialog ("Seleccione una imputación")
            return false
        }
        // Button text starting with "-" is taken as meaning no time has been picked yet.
        if (btnHora.text.toString().startsWith("-")) {
            dialog ("Seleccione una fecha de apertura")
            return false
        }
        return true
    }

    override fun saveData() {
                when (mode) {
                    MODE.ADD -> {
                        // idPersona comes from the first element of DB.getUsers(), the same call
                        // that filled the spinner. An empty list throws here.
                        fichaje = TipoFichaje()

                        fichaje!!.idPersona = DB.getUsers()[0].idPersona
                        fichaje!!.idUsuario = (spImputacion.selectedItem as TipoUsuario).idUsuario
                        fichaje!!.idPersonaResponsable = (spImputacion.selectedItem as TipoUsuario).idPersonaResponsable
                        // horaReporteE keeps the picked time, while horaRealE records the device
                        // clock at save time, so both the reported and the actual time are stored.
                        fichaje!!.fechaEntrada = F.DateTime.Date(Calendar.getInstance()).toString()
                        fichaje!!.horaReporteE = btnHora.text.toString()
                        fichaje!!.horaRealE = F.DateTime.Time(Calendar.getInstance()).toString()
                        fichaje!!.latitudE = latitude
                        fichaje!!.longitudE = longitude
                    }
                    MODE.EDIT -> {
                        // EDIT fills only the exit fields and leaves the loaded entry data
                        // untouched.
                        fichaje?.fechaSalida = F.DateTime.Date(Calendar.getInstance()).toString()
                        fichaje?.horaReporteS = btnHora.text.toString()
                        fichaje?.horaRealS = F.DateTime.Time(Calendar.getInstance()).toString()
                        fichaje?.latitudS = latitude
                        fichaje?.longitudS = longitude
                    }
                }

                // If toJson returns null, nothing is sent and the generic error dialog is shown.
                fichaje?.toJson()?.let {
                    try {
                        // key is assigned before data inside apply, so F.Security.encrypt receives
                        // the key that was just set on this request.
                        WS(activity, TipoPeticion().apply {
                                    key = F.MD5
                                    peticion = "setFichaje"
                                    data = F.Security.encrypt(it, key)
                                },
                                object: WS.Callback {
                                    // Only a completed response closes the screen. Error and
                                    // denied responses show the server's text and leave the form
                                    // open for another try.
                                    override fun onCompleted(respuesta: TipoRespuesta) { finish() }
                                    override fun onError(respuesta: TipoRespuesta) { dialog (respuesta.estado) }
                                    override fun onDenied(respuesta: TipoRespuesta) { dialog (respuesta.respuesta) }
                                    override fun onObsolete(respuesta: TipoRespuesta) { F.onObsolete(activity) }
                                }
                        )
                    } catch (e: Exception) {
                        log(e)
                    }
                } ?: dialog ("Ha ocurrido un error.\nInténtelo de nuevo." )
    }

    /**
     * Going back closes the screen without saving.
     */
    override fun onBack() {
        finish()
    }
}
