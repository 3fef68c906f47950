// Stand-in for ksoap2-android (not served): a text result of a SOAP reply.
package org.ksoap2.serialization

class SoapPrimitive(private val value: String) {
    override fun toString() = value
}
