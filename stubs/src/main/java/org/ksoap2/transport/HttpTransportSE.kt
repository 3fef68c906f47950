// Stand-in for ksoap2-android (not served): posts a SOAP 1.1 envelope over HTTP (the JVM's proxy settings apply).
package org.ksoap2.transport

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.xmlpull.v1.XmlPullParserException

class HttpTransportSE(private val url: String, private val timeout: Int = 20000) {

    fun call(soapAction: String, envelope: SoapSerializationEnvelope) {
        val request = envelope.write()
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = timeout
            conn.readTimeout = timeout
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
            conn.setRequestProperty("SOAPAction", "\"$soapAction\"")
            conn.outputStream.use { it.write(request) }
            val code = conn.responseCode
            val reply = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            if (code >= 400) {
                // A SOAP Fault (sent with status 500) throws with its faultstring; anything else with the status.
                try {
                    envelope.read(reply)
                } catch (e: XmlPullParserException) {
                }
                throw IOException("HTTP $code")
            }
            envelope.response = envelope.read(reply)
        } finally {
            conn.disconnect()
        }
    }
}
