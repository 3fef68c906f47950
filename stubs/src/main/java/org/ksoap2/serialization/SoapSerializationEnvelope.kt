// Stand-in for ksoap2-android (not served): writes the SOAP 1.1 request and reads the reply's result.
package org.ksoap2.serialization

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.ksoap2.SoapEnvelope
import org.kxml2.io.KXmlParser
import org.kxml2.io.KXmlSerializer
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SoapSerializationEnvelope(version: Int) : SoapEnvelope(version) {
    var dotNet = false
    var response: Any? = null
    internal var base64 = false
    private var bodyOut: SoapObject? = null

    fun setOutputSoapObject(soapObject: SoapObject) {
        bodyOut = soapObject
    }

    /**
     * Unlike ksoap2, writes no xsi:type attributes, and a null property becomes an empty element
     * rather than one marked null.
     */
    internal fun write(): ByteArray {
        val out = ByteArrayOutputStream()
        val s = KXmlSerializer()
        s.setOutput(out, "UTF-8")
        s.startDocument("UTF-8", null)
        s.setPrefix("soap", ENV)
        s.startTag(ENV, "Envelope")
        encodingStyle?.let { s.attribute(ENV, "encodingStyle", it) }
        s.startTag(ENV, "Header")
        headerOut.forEach { it?.write(s) }
        s.endTag(ENV, "Header")
        s.startTag(ENV, "Body")
        bodyOut?.let { body ->
            // .NET wants the parameters in the method's namespace; otherwise they are unqualified.
            val ns = if (dotNet) body.namespace else ""
            if (dotNet) s.setPrefix("", body.namespace)
            s.startTag(body.namespace, body.name)
            for ((name, value) in body.properties) {
                s.startTag(ns, name)
                when {
                    value is ByteArray && base64 -> s.text(Base64.encodeToString(value, Base64.NO_WRAP))
                    value is ByteArray -> throw IllegalStateException("No marshal registered for byte[] ($name)")
                    value != null -> s.text(value.toString())
                }
                s.endTag(ns, name)
            }
            s.endTag(body.namespace, body.name)
        }
        s.endTag(ENV, "Body")
        s.endTag(ENV, "Envelope")
        s.endDocument()
        return out.toByteArray()
    }

    /** The text of the first element inside the reply's body element (its XxxResult); a Fault throws. */
    internal fun read(reply: ByteArray): Any? {
        val p = KXmlParser()
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        p.setInput(ByteArrayInputStream(reply), null)
        while (!(p.next() == XmlPullParser.START_TAG && p.name == "Body" && p.namespace == ENV)) {
            if (p.eventType == XmlPullParser.END_DOCUMENT) throw XmlPullParserException("No SOAP Body in the reply")
        }
        p.nextTag()
        if (p.eventType != XmlPullParser.START_TAG) return null
        if (p.name == "Fault" && p.namespace == ENV) {
            var fault = "SOAP Fault"
            while (!(p.next() == XmlPullParser.END_TAG && p.name == "Fault")) {
                if (p.eventType == XmlPullParser.START_TAG && p.name == "faultstring") fault = p.nextText()
            }
            // ksoap2 throws a SoapFault, an IOException subclass carrying the fault's parts; here
            // it is a plain IOException whose message is only the faultstring.
            throw IOException(fault)
        }
        do p.next() while (p.eventType != XmlPullParser.START_TAG && p.eventType != XmlPullParser.END_TAG)
        return if (p.eventType == XmlPullParser.START_TAG) SoapPrimitive(p.nextText()) else null
    }
}
