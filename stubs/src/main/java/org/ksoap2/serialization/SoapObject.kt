// Stand-in for ksoap2-android (not served): the request body element and its properties.
package org.ksoap2.serialization

class SoapObject(val namespace: String, val name: String) {
    internal val properties = ArrayList<Pair<String, Any?>>()

    /**
     * Returns nothing, unlike ksoap2, which returns the object for chaining.
     */
    fun addProperty(name: String, value: Any?) {
        properties.add(name to value)
    }
}
