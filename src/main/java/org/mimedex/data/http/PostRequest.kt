/*
 * Sends blocking HTTP and HTTPS requests through HttpURLConnection and returns the reply either as
 * a json-simple JSONObject or as raw bytes. Each method opens its own connection and writes any
 * body. It then reads the input stream, and that read is what waits for the server's reply. The
 * form-style methods build their body the same way: key=value pairs joined with '&', where only
 * the values are URL-encoded as UTF-8. A reply that does not parse as a JSON object becomes a null
 * result. Errors outside the parse and read blocks propagate to the caller as the declared
 * Exception.
 */
package org.mimedex.data.http

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection

import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser

/**
 * Holds no state, so calls are independent of each other.
 */
class PostRequest {
    @Throws(Exception::class)
    fun sendPostHttp(httpUrl: String, json: JSONObject?): JSONObject? {
        val connection = URL("$httpUrl/").openConnection() as HttpURLConnection
        connection.allowUserInteraction = false
        connection.useCaches = false
        connection.doOutput = true
        connection.doInput = true
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        println(connection.requestProperties)

        // Opening the output stream connects, so every request property must be set before this
        // line; setting one afterwards throws IllegalStateException.
        val wr = connection.outputStream
        if (json != null) {
            wr.write(json.toString().toByteArray(Charset.forName("UTF-8")))
            wr.flush()
        }

        val parser = JSONParser()
        var jsonRetorno: JSONObject? = null
        // For an error status (400 or above), HttpURLConnection throws here, so an error reply
        // reaches the caller as an exception rather than as null.
        val br = BufferedReader(InputStreamReader(connection.inputStream))
        try {
            jsonRetorno = parser.parse(br) as JSONObject
        } catch (e: Exception) {
            // a response that is not a JSON object yields null
        }

        br.close()
        wr.close()
        return jsonRetorno
    }

    /**
     * Posts parametros as a form-style body and parses the reply. For example, {a="1 2", b="x&y"}
     * becomes "a=1+2&b=x%26y", with pair order following the map's iteration order.
     */
    @Throws(Exception::class)
    fun sendPostHttp(httpUrl: String, parametros: HashMap<String, String>?): JSONObject? {
        val connection = URL(httpUrl).openConnection() as HttpURLConnection

        val postData = StringBuffer()

        connection.requestMethod = "POST"

        // A null map leaves the body empty, but the POST is still sent.
        if (parametros != null) {
            val keys = parametros.keys
            for (key in keys) {
                if (postData.isNotEmpty()) {
                    postData.append("&")
                }
                // Keys are appended unencoded, so they must already be safe in a query string.
                postData.append("$key=" + URLEncoder.encode(parametros[key], "UTF-8"))
            }
            keys.clear()
        }
        // Must be set before the output stream is opened, or the body cannot be written.
        connection.doOutput = true

        val outputStream = DataOutputStream(connection.outputStream)
        // Values are URL-encoded as UTF-8, so the body is plain ASCII for writeBytes.
        outputStream.writeBytes(postData.toString())
        outputStream.flush()
        outputStream.close()

        var jsonRetorno: JSONObject? = null
        val parser = JSONParser()
        // If the normal stream cannot be opened, for example on an error status, the error body is
        // read instead so that a JSON error reply can still be parsed.
        val br = try {
            BufferedReader(InputStreamReader(connection.inputStream))
        } catch (e: Exception) {
            BufferedReader(InputStreamReader(connection.errorStream))
        }
        try {
            jsonRetorno = parser.parse(br) as JSONObject
        } catch (e: Exception) {
            // A body that fails to parse is logged, and null is returned.
            e.printStackTrace()
        }

        br.close()

        return jsonRetorno

    }


    /**
     * Same form post as the HTTP version, but the cast requires an https URL and fails with
     * ClassCastException for plain http. There is no error-stream fallback, so an error status
     * throws when the reply is read.
     */
    @Throws(Exception::class)
    fun sendPostHttps(httpUrl: String, parametros: HashMap<String, String>?): JSONObject? {
        val connection = URL(httpUrl).openConnection() as HttpsURLConnection

        val postData = StringBuffer()

        connection.requestMethod = "POST"

        if (parametros != null) {
            val keys = parametros.keys
            for (key in keys) {
                if (postData.isNotEmpty()) {
                    postData.append("&")
                }
                postData.append("$key=" + URLEncoder.encode(parametros[key], "UTF-8"))
            }
            keys.clear()
        }
        connection.doOutput = true

        val outputStream = DataOutputStream(connection.outputStream)
        outputStream.writeBytes(postData.toString())
        outputStream.flush()
        outputStream.close()

        var jsonRetorno: JSONObject? = null
        val parser = JSONParser()
        val br = BufferedReader(InputStreamReader(connection.inputStream))
        try {
            jsonRetorno = parser.parse(br) as JSONObject
        } catch (ignored: Exception) {
        }

        br.close()

        return jsonRetorno

    }

    @Throws(Exception::class)
    fun sendGetHttps(httpUrl: String, parametros: HashMap<String, String>?): JSONObject? {
        val postData = StringBuffer()

        if (parametros != null) {
            val keys = parametros.keys
            for (key in keys) {
                if (postData.isNotEmpty()) {
                    postData.append("&")
                }
                postData.append("$key=" + URLEncoder.encode(parametros[key], "UTF-8"))
            }
            keys.clear()
        }
        val url = URL("$httpUrl?$postData")

        val connection = url.openConnection() as HttpsURLConnection

        connection.requestMethod = "GET"
        // Nothing is written: with output enabled the platform would send the request as a POST.
        connection.doOutput = false

        var jsonRetorno: JSONObject? = null
        val parser = JSONParser()
        val br = BufferedReader(InputStreamReader(connection.inputStream))

        try {
            jsonRetorno = parser.parse(br) as JSONObject
        } catch (ignored: Exception) {
        }

        br.close()

        return jsonRetorno

    }

    /**
     * Sends strParam verbatim at the start of the body, followed by the encoded pairs, so "a=1"
     * plus {b="2"} gives "a=1&b=2". strParam must be ASCII, because writeBytes keeps only the low
     * byte of each char. Returns the raw reply bytes, or null with a printed stack trace if
     * reading fails.
     */
    @Throws(Exception::class)
    fun sendPostHttpByte(httpUrl: String, parametros: HashMap<String, String>?, strParam: String?): ByteArray? {
        val connection = URL(httpUrl).openConnection() as HttpURLConnection

        val postData = StringBuffer()

        var result: ByteArray? = null

        connection.requestMethod = "POST"
        strParam?.let { postData.append(it) }
        if (parametros != null) {
            val keys = parametros.keys
            for (key in keys) {
                if (postData.isNotEmpty()) {
                    postData.append("&")
                }
                postData.append("$key=" + URLEncoder.encode(parametros[key], "UTF-8"))
            }
            keys.clear()
        }
        connection.doOutput = true

        val outputStream = DataOutputStream(connection.outputStream)
        outputStream.writeBytes(postData.toString())
        outputStream.flush()
        outputStream.close()

        try {
            result = connection.inputStream.readBytes()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }
}
