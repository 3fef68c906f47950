/*
 * Uploads every file in a local log folder to a SOAP web service and deletes each one the server
 * accepts. onCreate starts a background HandlerThread. Each onStartCommand posts one message
 * carrying its startId, and ServiceHandler handles these messages one at a time. Each message
 * waits for a network, then runs passes of uploadFile over the folder until it is empty or a pass
 * leaves the same files, and then calls stopSelf with that startId.
 */
package es.bravero.manager.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.isNetworkAvailable
import es.bravero.manager.utils.log
import es.bravero.manager.utils.toByteArray
import java.io.File
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.MarshalBase64
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.kxml2.kdom.Element
import org.kxml2.kdom.Node

class ErrorService : Service() {

    /**
     * Set in onCreate, which Android runs before any onStartCommand, so the posting calls there
     * find a handler.
     */
    private var mServiceHandler: ServiceHandler? = null
    private val namespace = "http://soap.service.example/"
    private val url = "http://soap.service.example/WebServiceManager.asmx"
    /**
     * Every file in this folder is sent, whatever its name or type.
     */
    private val localPath = C.PATH.LOGS

    // Handler that receives messages from the thread
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Blocks the worker thread and checks every 3 seconds. An interrupt is only logged, so
            // the wait goes on until a network is reported.
            while (!isNetworkAvailable(this@ErrorService)) {
                try {
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    log(this@ErrorService, e)
                }
            }
            System.gc()
            val localDir = File(localPath)
            if (!localDir.exists()) {
                log(this@ErrorService, "directory not exits")
                if (localDir.mkdirs()) {
                    log(this@ErrorService, "directory was created")
                } else {
                    log(this@ErrorService, "directory wasn't created")
                }
            } else {
                log(this@ErrorService, "directory exits")
            }
            // If the folder cannot be read, no upload is tried, and the message still ends with
            // stopSelf.
            if (localDir.canRead()) {
                log(this@ErrorService, "Cantidad archivos:" + localDir.listFiles()!!.size)
                // Example: with files a, b and c, where c fails, the first pass leaves {c}, which
                // differs from {a, b, c}, so a second pass runs. That pass fails again and leaves
                // {c}, equal to its start set, so the loop breaks.
                while (localDir.listFiles()!!.isNotEmpty()) {
                    val sent = localDir.listFiles()!!.toSet()
                    for (filePath in localDir.listFiles()!!) {
                        uploadFile(filePath.toString(), filePath.name)
                    }
                    log(this@ErrorService, "Archivos restantes:" + localDir.listFiles()!!.size)
                    // What this pass could not upload waits for the next start
                    if (localDir.listFiles()!!.toSet() == sent) break
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        log(this@ErrorService, e)
                    }
                }
            }
            // Android stops the service only if startId is the latest one delivered; otherwise the
            // next queued message runs on the same thread.
            stopSelf(msg.arg1)
        }
    }

    override fun onCreate() {
        log(this, "onCreate")
        val thread = HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_LESS_FAVORABLE)
        thread.start()
        val mServiceLooper = thread.looper
        mServiceHandler = ServiceHandler(mServiceLooper)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val msg = mServiceHandler?.obtainMessage()
        msg?.arg1 = startId
        mServiceHandler?.sendMessage(msg)
        // If the process is killed, Android recreates the service with a null intent. The intent
        // is never read, so the folder is simply scanned again.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        // We don't provide binding, so return null
        return null
    }

    override fun onDestroy() {
        log(this, "onDestroy")
        // Messages already due are still delivered, and a handleMessage that is already running is
        // not interrupted.
        mServiceHandler?.looper?.quitSafely()
    }

    /**
     * Sends one file as the buffer argument of putFile. A read error or a call error is logged,
     * and the file stays on disk for a later pass or start.
     */
    private fun uploadFile(filePath: String, filename: String) {
        log(this, "uploadFile")
        val err:ByteArray
        try {
            err = File(filePath).toByteArray()
        } catch (e: Exception) {
            log(this, e)
            return
        }
        log(this, "File compress")
        try {
            val soapAction = "${namespace}putFile"
            val soapObject = SoapObject(namespace, "putFile")
            soapObject.addProperty("buffer", err)
            soapObject.addProperty("filename", filename)
            // SOAP 1.1 envelope with a UserCredentials header whose key element holds the text of
            // F.MD5.
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            val header = Element().createElement(namespace, "UserCredentials")
            val MD5 = F.MD5
            val key = Element().createElement(namespace, "key")
            key.addChild(Node.TEXT, MD5)
            header.addChild(Node.ELEMENT, key)
            envelope.headerOut = arrayOfNulls(1)
            envelope.headerOut[0] = header
            // dotNet selects ksoap2's .NET-compatible encoding, and the registered MarshalBase64
            // serializes the byte array as base64.
            envelope.dotNet = true
            envelope.encodingStyle = SoapEnvelope.XSD
            envelope.setOutputSoapObject(soapObject)
            val marshal = MarshalBase64()
            marshal.register(envelope)
            val hts = HttpTransportSE(url)
            hts.call(soapAction, envelope)
            // A reply that is not a SoapPrimitive throws a ClassCastException. The catch below
            // handles it, and the file stays in place.
            val response = envelope.response as SoapPrimitive
            var booleanResult = response.toString()
            // The server answers "1" once the file has been stored
            if (booleanResult == "1") {
                if (File(filePath).delete()) {
                    log(this,"Archivo eliminado")
                }
            }
        } catch (e: Exception) {
            log(this, e)
        }
        log(this, "uploadFile End")
    }
}
