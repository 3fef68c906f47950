// Stand-in for the company's web service (it can't be had here): a small working replacement on
// 127.0.0.1. The app keeps its URLs; the JVM's http.proxyHost/http.proxyPort point its plain-HTTP
// requests here, and each is answered by its host and path. Data lives in memory, seeded from
// stubs/server/data/data.json; what the app saves is kept and read back.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory

/** One GetPetition3 call: the operation, its data (decrypted when the operation sends it encrypted), the key and the app version. */
class Petition(val peticion: String, val data: String, val key: String, val version: Int) {
    val json get() = JSONObject(data)
}

/** What an operation answers: Ok (a read's respuesta is encrypted again), Denied (plain text) or an error estado. */
sealed class Reply {
    class Ok(val respuesta: String = "", val read: Boolean = true) : Reply()
    class Denied(val text: String) : Reply()
    class Error(val estado: String) : Reply()
}

class Operation(val encryptedData: Boolean, val run: Store.(Petition) -> Reply)

class StandInServer(val store: Store = Store.load()) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = http.address.port
    private val operations = listOf(entryOperations, fichajeOperations, flotaOperations, gastoOperations, mensajeOperations,
        documentOperations, nominaOperations, personasOperations, tareasOperations, appsOperations, locationOperations).reduce { all, more -> all + more }
    /** SOAP methods other than GetPetition3 (photos, crash logs): their parameters in, the result text out. */
    private val methods: Map<String, Store.(Map<String, String>) -> String> = photoMethods + logMethods

    init {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    /** Starts listening and points the JVM's HTTP proxy (so the app) at this server. */
    fun start(): StandInServer {
        http.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return this
    }

    fun stop() {
        http.stop(0)
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        when {
            exchange.requestMethod == "POST" && path.endsWith(".asmx") -> soap(exchange)
            exchange.requestMethod == "GET" -> file(exchange, store.file(host, path))
            else -> send(exchange, 405, "text/plain", "Método no admitido".toByteArray())
        }
    }

    private fun file(exchange: HttpExchange, file: File?) =
        if (file == null || !file.isFile) send(exchange, 404, "text/plain", "No encontrado".toByteArray())
        else send(exchange, 200, "application/octet-stream", file.readBytes())

    private fun soap(exchange: HttpExchange) {
        val document = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(exchange.requestBody)
        val key = document.getElementsByTagNameNS("*", "key").item(0)?.textContent.orEmpty()
        val body = document.getElementsByTagNameNS("*", "Body").item(0) as Element
        val method = children(body).first()
        val params = children(method).associate { it.localName to it.textContent }
        val result = when (method.localName) {
            "GetPetition3" -> petition(params["s"].orEmpty(), key)
            in methods -> methods.getValue(method.localName)(store, params)
            else -> return send(exchange, 500, "text/xml; charset=utf-8", envelope(
                "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Operación desconocida: ${method.localName}</faultstring></soap:Fault>"))
        }
        val ns = method.namespaceURI
        send(exchange, 200, "text/xml; charset=utf-8", envelope(
            "<${method.localName}Response xmlns=\"$ns\"><${method.localName}Result>$result</${method.localName}Result></${method.localName}Response>"))
    }

    /** GetPetition3: `s` is the petition JSON encrypted with the key; the reply {estado, respuesta} goes back encrypted with it. */
    private fun petition(s: String, key: String): String {
        val json = JSONObject(Crypto.decrypt(s, key))
        val name = json.optString("peticion")
        val operation = operations[name]
        val reply = when {
            // getAppVersion is how an outdated app learns of the update, so it is always answered.
            name != "getAppVersion" && json.optInt("version") < store.app.optInt("version") -> null
            operation == null -> Reply.Error("Error: operación desconocida $name")
            else -> try {
                val data = json.optString("data").let { if (operation.encryptedData) Crypto.decrypt(it, key) else it }
                operation.run(store, Petition(name, data, key, json.optInt("version")))
            } catch (e: Exception) { Reply.Error("Error: ${e.message}") }
        }
        val answer = when (reply) {
            null -> JSONObject().put("estado", "Obsolete").put("respuesta", "")
            is Reply.Ok -> JSONObject().put("estado", "Ok").put("respuesta", if (reply.read) Crypto.encrypt(reply.respuesta, key) else reply.respuesta)
            is Reply.Denied -> JSONObject().put("estado", "Denied").put("respuesta", reply.text)
            is Reply.Error -> JSONObject().put("estado", reply.estado).put("respuesta", "")
        }
        return Crypto.encrypt(answer.toString(), key)
    }

    private fun children(element: Element) = (0 until element.childNodes.length).map { element.childNodes.item(it) }.filterIsInstance<Element>()

    private fun envelope(body: String) =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>$body</soap:Body></soap:Envelope>".toByteArray()

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** The app's F.Security scheme: AES/CBC, key and IV both the key string's first 16 UTF-8 bytes (zero-padded), Base64. */
object Crypto {
    private fun cipher(mode: Int, key: String): Cipher {
        val bytes = key.toByteArray(Charsets.UTF_8).copyOf(16)
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(bytes, "AES"), IvParameterSpec(bytes)) }
    }

    fun encrypt(text: String, key: String): String = Base64.getMimeEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)))

    fun decrypt(text: String, key: String) = String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8)
}

/** Lists of a collection as JSONObjects, for the operations. */
fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
fun List<JSONObject>.toJsonArray() = JSONArray().also { array -> forEach { array.put(it) } }
