/*
 * Composes a push message and sends it through WS. loadData sets up a category spinner whose
 * choice reloads the recipient spinner. validateData requires a category and a title. saveData
 * copies the form into a TipoMensaje, turns it into JSON, encrypts it into a setMensaje request,
 * and closes the screen only when the request succeeds.
 */
package es.bravero.manager.main.mensaje

import android.view.View
import android.widget.AdapterView

import com.google.android.material.textfield.TextInputEditText

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoMensaje
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTopic
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.SAdapter
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog

import kotlinx.android.synthetic.main.activity_mensaje.*

class MensajeActivity : BaseReportActivity() {

    override val themeId: Int = C.FRAGMENT.MENSAJE.third
    override val activity: MensajeActivity = this
    override val contentView = R.layout.activity_mensaje

    private val topicSAdapter: SAdapter<TipoTopic> by lazy {
        SAdapter(activity, viewBinder = {
            text1.text = item?.descripcion
        }, dropBinder = {
            text1.text = item?.descripcion
        })
    }

    private val categorySAdapter: SAdapter<String> by lazy {
        SAdapter(activity, viewBinder = {
            text1.text = item
        }, dropBinder = {
            text1.text = item
        })
    }

    // Holds the message passed in through serial, or null when none was given; saveData creates a
    // new one in that case.
    private var mensaje: TipoMensaje? = serial as TipoMensaje?

    override fun loadData() {
        spCategoria.adapter = categorySAdapter
        // Index 0 is a blank placeholder, which validateData rejects, so only Perfil or Usuario
        // can be sent.
        categorySAdapter.items = listOf("", "Perfil", "Usuario")

        spDestinatario.adapter = topicSAdapter

        // The recipients list depends on the selected category
        spCategoria.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position goes straight to DB.getTopics, so choosing Usuario asks for
                // the topics at position 2.
                topicSAdapter.items = DB.getTopics(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    override fun validateData(): Boolean {

        if (spCategoria.selectedItemPosition == 0) {
            dialog("Seleccione una categoría")
            return false
        }

        if (etTitulo.text.toString().isEmpty()) {
            dialog("Introduzca un título")
            return false
        }
        return true
    }

    override fun saveData() {

        // When a message was passed in, it is reused, so any fields not assigned below keep their
        // old values.
        if (mensaje == null) {
            mensaje = TipoMensaje()
        }

        var data: String? = null

        mensaje?.apply {
            val user = DB.users[0]

                // Both the responsible user's id and the topic address come from the selected
                // recipient, so a recipient must be selected.
                this.idUser = (spDestinatario.selectedItem as TipoTopic).idResponsable
                this.idPersona = user.idPersona
                this.para = (spDestinatario.selectedItem as TipoTopic).topic
                this.titulo = etTitulo.text.toString()
                this.mensaje = etMensaje.text.toString()
                this.sonido = swtSonido.isChecked
                this.vibracion = swtVibracion.isChecked
                this.fecha = System.currentTimeMillis().toString()
                this.deleted = false

            data = this.toJson()
        }

        val peticion = TipoPeticion().apply {
            this.key = F.MD5
            this.peticion = "setMensaje"
            // data is non-null here because the apply block above always runs once mensaje has
            // been set.
            this.data = F.Security.encrypt(data!!, this.key!!)
        }

        WS(activity, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                // Errors and denials only show a dialog and keep the form open, so the user can
                // try again.
                finish()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(respuesta.estado)
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(respuesta.respuesta)
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(activity)
            }

        })
    }

    override fun onBack() {
        finish()
    }

}
