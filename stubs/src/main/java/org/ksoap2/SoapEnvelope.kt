// Stand-in for ksoap2-android (not served): the SOAP envelope, with the header elements and encoding style the app sets.
package org.ksoap2

import org.kxml2.kdom.Element

/**
 * The version is ignored; the request is always SOAP 1.1.
 */
open class SoapEnvelope(version: Int) {
    companion object {
        const val VER11 = 110
        internal const val ENV = "http://schemas.xmlsoap.org/soap/envelope/"
        const val XSD = "http://www.w3.org/2001/XMLSchema"
    }

    var headerOut: Array<Element?> = arrayOfNulls(0)
    var encodingStyle: String? = null
}
