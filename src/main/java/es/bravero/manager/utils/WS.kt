/*
 * Sends one encrypted SOAP request to a web service in the background and hands the decoded reply
 * to a caller-supplied Callback. Creating a WS starts a private AsyncTask with the request right
 * away. The task may show a progress dialog, then serializes the request to JSON and encrypts it
 * with the request's key. It posts the request with a credentials header, then decrypts and parses
 * the reply. Back on the UI thread it dismisses the dialog and chooses the callback from the
 * reply's estado; each local failure sets an estado naming its stage, so it reaches onError.
 */
package es.bravero.manager.utils

import android.content.Context
import android.os.AsyncTask
import com.afollestad.materialdialogs.MaterialDialog
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.kxml2.kdom.Element

/**
 * The constructor call itself starts the work, so each new instance sends exactly one request;
 * when context is null no dialog is shown.
 */
class WS(context: Context?, tipoPeticion: TipoPeticion, callback: Callback, showDialog: Boolean = true) {
    /**
     * Operation name strings grouped for callers; nothing in this class reads them.
     */
    object Get {
        const val appVersion = "getAppVersion"

        const val apps = "getApps"

        const val login = "getLogin"
        const val getTipos = "getTipos"
        const val getLeyendas = "getLeyendas"
        const val getTopics = "getTopics"

        const val notificaciones = "getNotificaciones"

        const val mensaje = "getMensajes"

        const val locationConfiguration = "getLocationConfiguration"
        const val fichajes = "getFichajes"

        const val HVs = "getHVs"
        const val document = "getDocumentacion"
        const val buscarMatricula = "getBuscarMatricula"
        const val ticketsMatricula = "getTicketsMatricula"
        const val revisionesMatricula = "getRevisionesMatricula"
        const val gastos = "getGastos"

        const val GetTareas = "GetTareas"
        const val GetOpcionesTarea = "GetOpcionesTarea"
        const val GetSqlTarea = "GetSqlTarea"

        const val GetRutasAMiCargo = "GetRutasAMiCargo"
        const val GetPersonasAMiCargo = "GetPersonasAMiCargo"
        const val GetPosiblesPersonasAMiCargo = "GetPosiblesPersonasAMiCargo"
        const val GetSeccionesNomina = "GetSeccionesNomina"

        const val GetHorasNomina = "GetHorasNomina"
        const val GetTipoHoraNomina = "GetTipoHoraNomina"
        const val GetReporteTareas = "GetReporteTareas"
    }

    object Set {
        const val fichaje = "setFichaje"
        const val UpdateFichaje = "UpdateFichaje"
        const val location = "setLocation"
        const val mensaje = "setMensaje"
        const val mensajeSistemas = "setMensajeSistemas"
        const val HV = "setHV"
        const val ticketHV = "setTicketHV"
        const val revision = "setRevision"
        const val cerrarHojaMatricula = "setCerrarHojaMatricula"
        const val vehiculoTemp = "setVehiculoTemp"
        const val gasto = "setGasto"
        const val SetNuevaTarea = "SetNuevaTarea"
        const val SetEstadoTarea = "SetEstadoTarea"
        const val DeleteTarea = "DeleteTarea"
        const val DeleteReporteHoraNomina = "DeleteReporteHoraNomina"
        const val SetReporteHoraNomina = "SetReporteHoraNomina"
        const val SetPersonaRutas = "SetPersonaRutas"
    }

    /**
     * Exactly one of these methods runs per request, on the UI thread from onPostExecute. An
     * estado of "Ok", "Denied" or "Obsolete" selects the first, second or fourth method; every
     * other value, including the local error states, goes to onError.
     */
    interface Callback {
        fun onCompleted(respuesta: TipoRespuesta)

        fun onDenied(respuesta: TipoRespuesta)

        fun onError(respuesta: TipoRespuesta)

        fun onObsolete(respuesta: TipoRespuesta)
    }

    private class Task
    constructor(context: Context?, val callback: WS.Callback, val showDialog: Boolean = true)
        : AsyncTask<TipoPeticion, String, TipoRespuesta>() {
        private var progressDialog: MaterialDialog? = null
        // The context is held weakly so a running task does not keep it alive; it can become null
        // at any point, so each use reads it again and checks it.
        private val contextRef: WeakReference<Context>

        private val context: Context?
            get() = contextRef.get()

        init {
            this.contextRef = WeakReference<Context>(context)
        }

        override fun onPreExecute() {
            val context = this.context
            // The dialog is built only when a context is still reachable and showDialog is true;
            // otherwise progressDialog stays null and the null checks in later callbacks skip it.
            if (context != null && showDialog) {
                progressDialog = MaterialDialog.Builder(context)
                        .title("Conectando")
                        .content("Comprobando conexión con el servidor...")
                        .progress(true, 0)
                        .cancelable(false)
                        .build()
            }

            if (progressDialog != null) progressDialog!!.show()
        }

        // Replaces the dialog text with the first published value, if a dialog exists.
        override fun onProgressUpdate(vararg values: String) {
            if (progressDialog != null) progressDialog!!.setContent(values[0])
        }

        // Only the first request is used; WS always passes exactly one.
        override fun doInBackground(vararg params: TipoPeticion): TipoRespuesta {
            return invoke(params[0])
        }

        // Runs on the UI thread after invoke returns, so the dialog is dismissed before any
        // callback runs.
        override fun onPostExecute(result: TipoRespuesta) {
            if (progressDialog != null) progressDialog!!.dismiss()

            when (result.estado) {
                "Ok" -> callback.onCompleted(result)
                "Denied" -> callback.onDenied(result)
                "Obsolete" -> callback.onObsolete(result)
                else -> callback.onError(result)
            }
        }

        // Works in four stages: encrypt, call, decrypt and parse, each in its own try. A failure
        // logs the exception and returns early with a fresh TipoRespuesta whose estado names the
        // stage, so later stages never run. Only a fully parsed reply has the key set on it.
        private operator fun invoke(peticion: TipoPeticion): TipoRespuesta {
            var respuesta = TipoRespuesta()

            // Establecemos el namespace, el request y las propiedades que enviamos mediante el método POST
            val namespace = "http://ws.example/"

            val requestMethod = "GetPetition3"

            val metodo = "$namespace$requestMethod"
            val objeto = SoapObject(namespace, requestMethod)

            try {
                // The request JSON is encrypted with peticion.key and sent as the single SOAP
                // property "s".
                val aesPeticion = F.Security.encrypt(peticion.toJson(), peticion.key)
                objeto.addProperty("s", aesPeticion)
            } catch (ex: Exception) {
                F.log("WS.invoke", ex)
                respuesta.estado = "Error Mobile Encrypt"
                return respuesta
            }

            // Creamos el envelope y dentro el “body” con el namespace y el nodo de datos nuevos
            val request = SoapSerializationEnvelope(SoapEnvelope.VER11)

            // Builds a UserCredentials header with two children, key and imei, sent with every
            // request.
            val security = Element().createElement(namespace, "UserCredentials")
            val security_key = Element().createElement(namespace, "key")
            security_key.addChild(4, F.MD5)
            security.addChild(2, security_key)

            val security_imei = Element().createElement(namespace, "imei")
            // context is read from the weak reference here on the background thread and may
            // already be null.
            security_imei.addChild(4, context.getImei())
            security.addChild(2, security_imei)

            request.headerOut = arrayOf(security)
            // dotNet makes ksoap2 serialize the body in the form that .NET ASMX services expect.
            request.dotNet = true
            request.setOutputSoapObject(objeto)
            val transporte = HttpTransportSE("http://ws.example/WebServiceManager.asmx")

            // Hacemos la llamada al WebService y esperamos su respuesta
            val respuestaJSON: String
            try {
                // The call blocks this background thread until a reply or an exception; any
                // exception, network or SOAP fault alike, becomes "Error Internet".
                transporte.call(metodo, request)
                respuestaJSON = request.response.toString()
            } catch (ex: Exception) {
                F.log("WS.invoke", ex)
                respuesta.estado = "Error Internet"
                return respuesta
            }

            val aesRespuesta: String
            try {
                // The reply is decrypted with the same key that encrypted the request.
                aesRespuesta = F.Security.decrypt(respuestaJSON, peticion.key)
            } catch (ex: Exception) {
                F.log("WS.invoke", ex)
                respuesta.estado = "Error Mobile Decrypt"
                return respuesta
            }

            try {
                // respuesta is replaced by the parsed object; if JSON parsing fails, the earlier
                // empty respuesta is the one given the error state.
                respuesta = TipoRespuesta(JSONObject(aesRespuesta))
                respuesta.key = peticion.key
            } catch (ex: Exception) {
                F.log("WS.invoke", ex)
                respuesta.estado = "Error Mobile Deserialize"
                return respuesta
            }

            return respuesta
        }
    }

    /**
     * execute runs on a freshly created Task; an AsyncTask can be executed only once, which
     * matches one request per WS.
     */
    init {
        Task(context, callback, showDialog).execute(tipoPeticion)
    }
}
