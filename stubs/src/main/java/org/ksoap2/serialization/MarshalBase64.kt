// Stand-in for ksoap2-android (not served): lets an envelope send byte arrays, as base64 text.
package org.ksoap2.serialization

class MarshalBase64 {
    fun register(envelope: SoapSerializationEnvelope) {
        envelope.base64 = true
    }
}
