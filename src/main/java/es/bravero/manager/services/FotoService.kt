/*
 * Uploads compressed JPEG photos from a local folder to a SOAP web service, deletes each one the
 * server accepts and broadcasts a number taken from its name. onCreate starts a HandlerThread, and
 * each onStartCommand posts a message with its startId for ServiceHandler to run in turn. A
 * message waits for a network, lists matching photos and passes each one to setPix. Passes repeat
 * until no match remains or the listing stops changing, and then stopSelf is called.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.isNetworkAvailable
import es.bravero.manager.utils.log
import java.io.File
import java.io.FileFilter
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.MarshalBase64
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.kxml2.kdom.Element
import org.kxml2.kdom.Node

class FotoService : Service() {

    private val namespace = "http://soap.service.example/"
    private val url = "http://soap.service.example/WebServiceManager.asmx"
    /**
     * Delay in milliseconds between network checks, between photos and between failed upload
     * attempts.
     */
    private val timeLapse = 2000L

    private var mServiceHandler: ServiceHandler?=null

    // Handler that receives messages from the thread
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Logs and sleeps 2 seconds each round until a network is reported. An interrupt is
            // only logged.
            while (!isNetworkAvailable(this@FotoService)) {
                log(this@FotoService,"not network");
                try {
                    Thread.sleep(timeLapse)
                } catch (e: InterruptedException) {
                    log(this@FotoService,e)
                }
            }
            System.gc()
            val localDir = File(C.PATH.PHOTO)
            if (!localDir.exists()) {
                // If the folder is missing and cannot be created, the handler returns at once
                // without uploading.
                if (!localDir.mkdirs()) {
                    return
                }
            }
            // Accepts only regular files over 1024 bytes whose path ends in ".jpg" and contains
            // "·". For example, a 5000-byte "x·y·z·7.jpg" matches, while "photo.jpg" does not.
            val filter = FileFilter { file ->
                val path = file.absolutePath
                path.endsWith(".jpg") && path.contains("·") && file.length() > 1024 && file.isFile
            }
            var files: Array<File>? = localDir.listFiles(filter)
            while (files != null) {
                log(this@FotoService,"Cantidad fotos:${files.size}")
                for (file in files) {
                    System.gc()
                    // replace removes every ".jpg" in the name, not just the extension.
                    val name = file.name.replace(".jpg","")
                    log(this@FotoService,"${file.toString()} - $name")
                    // Blocks until this photo is accepted or its compression fails, so photos are
                    // sent one after another.
                    setPix(file.toString(), name)
                    log(this@FotoService,"Fotos restantes:" + files.size)
                    try {
                        Thread.sleep(timeLapse)
                    } catch (e: InterruptedException) {
                        log(this@FotoService,e)
                    }
                }
                // An unchanged listing means the pass removed no photo, so no further pass runs.
                // Photos that arrive during the pass change the set and trigger another pass.
                val sent = files.toSet()
                files = localDir.listFiles(filter)
                // A photo that could not be compressed waits for the next start
                if (files == null || files.isEmpty() || files.toSet() == sent) {
                    break
                }
            }
            stopSelf(msg.arg1)
        }
    }

    override fun onCreate() {
        log(this,"Create");
        val thread = HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_LESS_FAVORABLE)
        thread.start()
        val mServiceLooper = thread.looper
        mServiceHandler = ServiceHandler(mServiceLooper)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val msg = mServiceHandler?.obtainMessage()
        msg?.arg1 = startId
        mServiceHandler?.sendMessage(msg)
        // The intent is never read, so a null intent from a sticky restart starts an ordinary
        // scan.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        log(this,"Done");
        mServiceHandler?.looper?.quitSafely()
    }

    /**
     * A compression exception, or a null or empty result, ends the method and keeps the photo.
     * After that, the call repeats with no attempt limit, waiting timeLapse after each reply other
     * than "1" or after an exception.
     */
    private fun setPix(file:String,filename: String) {
        log(this,"setPix2")
        val soapAction = "${namespace}setPix2"
        val soapObject = SoapObject(namespace, "setPix2")

        val buffer:ByteArray?
        try {
            buffer = F.Photo.compressImage(file)
        } catch (e: Exception) {
            log(this,e)
            return
        }
        if (buffer == null || buffer.isEmpty()) {
            log(this,"image no compress")
            return
        }
        log(this,"image compress")
        soapObject.addProperty("buffer", buffer)
        soapObject.addProperty("filename", filename)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        val header = Element().createElement(namespace, "UserCredentials")
        val MD5 = F.MD5
        val key = Element().createElement(namespace, "key")
        key.addChild(Node.TEXT, MD5)
        header.addChild(Node.ELEMENT, key)
        envelope.headerOut = arrayOfNulls(1)
        envelope.headerOut[0] = header
        envelope.dotNet = true
        envelope.encodingStyle = SoapEnvelope.XSD
        envelope.setOutputSoapObject(soapObject)
        val marshal = MarshalBase64()
        marshal.register(envelope)
        log(this,"image marshalBase64")
        // Timeout of 2 * 60 * 1000 = 120000 ms per call.
        val hts = HttpTransportSE(url,2*60*1000)
        var response: SoapPrimitive? = null
        var booleanResult = "0"
        // Retry until the server confirms the upload with "1"
        do {
            try {
                hts.call(soapAction, envelope)
                response = envelope.response as SoapPrimitive
                booleanResult = response.toString()
                if (booleanResult == "1") {
                    try {
                        val bc = Intent("receiver")
                        // The fourth "·"-separated field must be an integer. For "x·y·z·7", a
                        // "receiver" broadcast carries 7 under the "receiver" extra. A shorter or
                        // non-numeric name throws, which is logged, and the photo is still
                        // deleted.
                        bc.putExtra("receiver", filename.split("·")[3].toInt())
                        LocalBroadcastManager.getInstance(this).sendBroadcast(bc)
                    } catch (e: Exception) {
                        log(this,e)
                    }
                    log(this,"$file: Enviado")
                    // If the delete fails, the photo stays on disk, so handleMessage lists it
                    // again.
                    if (File(file).delete()) {
                        log(this,"file was deleted")
                    }
                } else {
                    log(this,"$file: Error")
                    try {
                        Thread.sleep(timeLapse)
                    } catch (e1: InterruptedException) {
                        log(this,e1)
                    }

                }
            } catch (e: Exception) {
                // booleanResult keeps a value other than "1" here, so the loop tries again.
                log(this,e.toString())
                try {
                    Thread.sleep(timeLapse)
                } catch (e1: InterruptedException) {
                    log(this,e1)
                }
            }
        } while (booleanResult != "1")
    }

}
