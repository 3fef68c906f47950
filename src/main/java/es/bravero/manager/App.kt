/*
 * Runs once when the process starts: it calls init on P, DB, DBL and FCM with the application,
 * then installs a process-wide handler for uncaught exceptions. That handler builds a text report
 * from the first stored user, the device info from F and the stack trace, and writes it with
 * F.writeToLog into the C.PATH.LOGS folder. It then stops ErrorService and FotoService and passes
 * the exception on to the handler that was installed before.
 */
package es.bravero.manager

import android.app.Application
import es.bravero.manager.services.ErrorService
import es.bravero.manager.services.FotoService
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.FCM
import es.bravero.manager.utils.P
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.db.DBL
import es.bravero.manager.utils.imei
import es.bravero.manager.utils.stopService
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class App: Application() {
    override fun onCreate() {
        super.onCreate()
        P.init(this)
        DB.init(this)
        DBL.init(this)
        FCM.init(this)
        // Captured before it is replaced so the new handler can hand the exception back to it as
        // its last step.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Writes a crash report to the logs folder, stops the services and hands over to the previous handler
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            var usuario = TipoUsuario()
            // Falls back to an empty TipoUsuario when DB.getUsers() throws, for example when the
            // list is empty and index 0 is out of range, so a report is still written.
            try { usuario = DB.getUsers()[0] } catch (e: Exception) { }
            val idPersona = usuario.idPersona
            // The trailing dash lets the person id follow directly, giving names of the form
            // timestamp, dash, idPersona, then "-manager.txt".
            val fecha: String = SimpleDateFormat("yyyyMMdd-HHmmss-", Locale.getDefault()).format(Date())
            val error: String = StringWriter().let { errors ->
                val printWriter = PrintWriter(errors)
                exception.printStackTrace(printWriter)
                val result = errors.toString()
                printWriter.close()
                result
            }
            val fileName: String = fecha + idPersona + "-" + "manager" + ".txt"
            val file = File(C.PATH.LOGS)
            // A failed mkdirs only prints a message; the canWrite check below then decides whether
            // anything is written.
            if (!file.exists() && !file.mkdirs()) println("the directory wasn't created")
            if (file.canWrite()) {
                val logData: String = StringBuilder()
                        .appendln("version: 57")
                        .appendln("imei: $imei")
                        .appendln("${usuario.idPersona} ${usuario.nombre}")
                        .appendln(F.getDeviceInfo())
                        .appendln(error)
                        .toString()
                F.writeToLog(logData, fileName)
            }
            // Both services are stopped before control goes to the previous handler.
            stopService(ErrorService::class.java)
            stopService(FotoService::class.java)
            defaultHandler.uncaughtException(thread, exception)
        }
    }
}
