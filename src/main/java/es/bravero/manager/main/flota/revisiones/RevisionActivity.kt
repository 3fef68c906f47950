/*
 * Records a vehicle revision. The screen takes a serialized TipoHV from the "report" extra, places
 * the revision form inside the base report layout, fills the type spinner from DB and sets the
 * date button to today. When Save is tapped, validateData runs first and then saveData. saveData
 * merges the vehicle fields from the TipoHV with the form values into a TipoRevision, encrypts its
 * JSON and sends it through WS as a "setRevision" request. A completed request closes the screen,
 * and error or denied replies are shown in a dialog.
 */
package es.bravero.manager.main.flota.revisiones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoHV
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoRevision
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.AdapterSpinnerTipo
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log

import java.util.Calendar

import org.sufficientlysecure.htmltextview.HtmlTextView

class RevisionActivity : AppCompatActivity() {

    /**
     * Set only from the intent extras in onCreate. saveData reads matricula, idUser and idPersona
     * from it and sends nothing while it is null.
     */
    private var hv: TipoHV? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the views inflated below use it.
        setTheme(C.FRAGMENT.FLOTA.third)
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val bundle = intent.extras
        if (bundle != null) {
            this.hv = bundle.getSerializable("report") as TipoHV
        }
        // The revision form is inflated into flBase, and the whole base view becomes the content
        // view, so findViewById finds ids from both layouts.
        val viewBase = View.inflate(this, R.layout.activity_base_report, null)
        val flBase = viewBase.findViewById<FrameLayout>(R.id.flBase)
        flBase.addView(View.inflate(this, R.layout.activity_revision, null))
        setContentView(viewBase)
        // The layout may have no toolbar, so the action bar is set only when one is found.
        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        clicks()
        // Loaded once, so the type and date the user picked stay when the screen returns to the
        // front.
        loadData()
    }

    private fun clicks() {
        val imgAyuda = findViewById(R.id.imgAyudaMantenimiento) as ImageView
        // The legend is read from DB on every tap. When DB has no "revisiones" entry, the fixed
        // fallback text is shown.
        imgAyuda.setOnClickListener { v ->
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_leyenda, null, false) as ConstraintLayout
            val html_text = view.findViewById<View>(R.id.html_text) as HtmlTextView
            val leyenda = DB.getLeyenda("revisiones")
            val texto = leyenda?.leyenda ?: "Información no disponible"
            html_text.setHtml(texto)
            MaterialDialog.Builder(this)
                    .customView(html_text, true)
                    .positiveText("ok")
                    .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The save listener is set on every resume.
        val btnSave = findViewById<View>(R.id.btnSave)
        // A failed validation shows its own dialog, and no request is built.
        btnSave.setOnClickListener { if (validateData()) saveData() }
    }

    private fun loadData() {
        val spTipo = findViewById(R.id.spTipo) as Spinner
        // validateData treats spinner position 0 as "nothing chosen", so the first entry of this
        // list acts as a placeholder.
        val list = DB.getTipo(C.TIPO.REVISIONES, true)
        val adapterTipos = AdapterSpinnerTipo(this, list)
        spTipo.adapter = adapterTipos

        val btnFecha = findViewById(R.id.btnFecha) as Button
        btnFecha.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val now = Calendar.getInstance()
                val dialog = DatePickerDialog()
                // The picker gives a zero-based month, so it is shifted by one. For example,
                // picking March gives 2, which is shown as month 3.
                val listener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    val btnFecha = findViewById(R.id.btnFecha) as Button
                    btnFecha.text = F.DateTime.Date(dayOfMonth, monthOfYear + 1, year).toString()
                }

                // Calendar.MONTH is also zero-based, so it goes to the picker unchanged.
                dialog.initialize(
                        listener,
                        now.get(Calendar.YEAR),  // Initial year selection
                        now.get(Calendar.MONTH),  // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH)) // Inital day selection
                dialog.isCancelable = true
                // Dates after the current moment cannot be picked.
                dialog.maxDate = now
                dialog.show(fragmentManager, "DatePickerDialog")
            }
        })

        val btnFechaInit = findViewById(R.id.btnFecha) as Button
        val date = Calendar.getInstance()
        // The button's text is the stored date. saveData reads this text back, so it is sent in
        // the format F.DateTime.Date produces.
        btnFechaInit.text = F.DateTime.Date(date).toString()
    }

    private fun validateData(): Boolean {
        val spTipo = findViewById(R.id.spTipo) as Spinner
        if (spTipo.selectedItemPosition == 0) {
            dialog("Seleccione un tipo de revisión")
            return false
        }
        val etKms = findViewById(R.id.etKms) as TextInputEditText
        // Empty input and a value of 0 are both rejected. For example, "" or "0" shows the dialog,
        // and "1500" passes.
        if (etKms.text.toString() == "" || Integer.parseInt(etKms.text.toString()) == 0) {
            dialog("Introduzca unos kilómetros válido")
            return false
        }

        return true
    }

    private fun saveData() {
        if (this.hv == null) {
            // The lambda given to dialog closes the screen.
            dialog("Error al cargar información.\nInténtelo de nuevo") {
                finish()
            }
        } else {
            val revision = TipoRevision()
            revision.matricula = this.hv!!.matricula
            revision.idUser = this.hv!!.idUser
            revision.idPersona = this.hv!!.idPersona
            val btnFecha = findViewById(R.id.btnFecha) as Button
            // The date is sent as the button's formatted text, not as a Calendar value.
            revision.fecha = btnFecha.text.toString()
            val etKms = findViewById(R.id.etKms) as TextInputEditText
            // This parse relies on validateData having already accepted the field.
            revision.kms = Integer.parseInt(etKms.text.toString())
            val spinner = findViewById(R.id.spTipo) as Spinner
            // The adapter holds TipoTipo items, and only the item's codTipo is sent.
            val tipo = spinner.selectedItem as TipoTipo
            revision.tipo = tipo.codTipo
            val etObservaciones = findViewById(R.id.etObservaciones) as TextInputEditText
            revision.observaciones = etObservaciones.text.toString()
            revision.deleted = false
            val json = revision.toJson()

            val peticion = TipoPeticion()
            // The same F.MD5 value is sent in the request as its key and is also used to encrypt
            // the data.
            peticion.key = F.MD5
            peticion.peticion = "setRevision"
            // If encryption throws, the error is logged, data stays unset and the request is still
            // sent.
            try {
                peticion.data = F.Security.encrypt(json, peticion.key)
            } catch (e: Exception) {
                log(this, e)
            }

            // Only onCompleted closes the screen. Error and denied replies leave the form open so
            // the user can retry, and onObsolete is passed to F.onObsolete.
            WS(this, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    finish()
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(respuesta.estado)
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(respuesta.respuesta)
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(this@RevisionActivity)
                }
            }, false)
        }
    }
}
