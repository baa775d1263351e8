// Stand-in for the app's own HTTP services, which no machine serves (the code names placeholder hosts): log upload,
// feature gating, device information, media assets, push registration, telemetry, fitness data ingestion, Wi-Fi
// device information (device access), cloud storage credentials, firmware updates, remote configuration documents and
// weblab assignments. One JDK HttpServer on this machine serves them all, told apart by path, method and body, as the
// clients send them; the app reaches it while the system property services.origin names it (start sets it), and
// each request is printed with its answer's code. What is uploaded is kept as files under a folder and read back or
// listed with a GET of its path; what a run gives (treatments.json, wifi.json, assets/, firmware/, remote-config/,
// weblabs.json, algorithm-results.json) is read from a data folder.
package com.amazon.wellness.localservices

import com.amazon.wellness.platform.util.SERVICES_ORIGIN_PROPERTY
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream

class LocalServices private constructor(
    /** The folder where uploads are kept. */
    val root: File,
    /**
     * The folder of what the run gives: `treatments.json`, `wifi.json`, `assets/`, `firmware/`, `remote-config/`,
     * `weblabs.json` and `algorithm-results.json`.
     */
    private val data: File?,
) : AutoCloseable {
    private val mapper = ObjectMapper()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val callers = ConcurrentHashMap<String, Caller>()
    private val registrations = ConcurrentHashMap<String, JsonNode>()
    private val uploadCount = AtomicLong()
    private val random = SecureRandom()
    private var previousOrigin: String? = null

    /** The origin (`http://127.0.0.1:port`) that the setting names. */
    val origin: String get() = "http://127.0.0.1:${server.address.port}"

    /** One signed-in caller, known by the access token it sends. */
    private class Caller(val personId: String, val credentialAlias: String) {
        val devices = ConcurrentHashMap<String, ObjectNode>()
    }

    private class Answer(val code: Int, val body: ByteArray = ByteArray(0), val type: String = JSON)

    init {
        server.createContext("/") { exchange ->
            val answer = try {
                answer(exchange)
            } catch (e: Exception) {
                error(400, "${e.javaClass.simpleName}: ${e.message}")
            }
            println("LocalServices: ${exchange.requestMethod} ${exchange.requestURI.rawPath} ${answer.code}")
            exchange.responseHeaders.add("x-amzn-requestid", UUID.randomUUID().toString())
            exchange.responseHeaders.add("Content-Type", answer.type)
            val head = exchange.requestMethod == "HEAD"
            if (head) {
                exchange.responseHeaders.add("Content-Length", answer.body.size.toString())
            }
            exchange.sendResponseHeaders(answer.code, if (head || answer.body.isEmpty()) -1 else answer.body.size.toLong())
            if (!head) exchange.responseBody.use { it.write(answer.body) }
            exchange.close()
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): Answer {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.let {
            if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
        }.readBytes()
        if (path.split('/').contains("..")) return error(400, "Bad path $path")
        val json = if (body.isNotEmpty() && body[0] == '{'.code.toByte()) mapper.readTree(body) else null
        return when {
            path == "/DETLogServlet" && method == "POST" -> uploadLog(query, body)
            path == "/v1/flags" && method == "POST" -> treatments(exchange, json)
            path.startsWith("/mobile/v1/") -> deviceInformation(exchange, method, path.removePrefix("/mobile/v1/"), json)
            path == "/v1/register" && method == "PUT" -> register(exchange, json)
            Regex("/v\\d+/endpoints").matches(path) && method == "GET" -> endpoints(exchange, query)
            method == "PUT" && json?.has("protocolVersion") == true -> putTelemetry(exchange, path, json)
            method == "POST" && json?.has("protocolVersion") == true && json.has("appContext") -> ingest(exchange, json)
            path == "/v1/credentials" && method == "POST" -> credentials(exchange)
            path.startsWith("/v1/firmware/") && method == "GET" -> firmware(exchange, path.removePrefix("/v1/firmware/"), query)
            path.startsWith("/remote-config/") && method == "GET" -> remoteConfiguration(path)
            path == "/assignments/v2" && method == "POST" -> assignments(json)
            method == "GET" || method == "HEAD" -> readBack(exchange, path, query)
            else -> error(404, "No service for $method $path")
        }
    }

    // Log upload: the MFBS body is kept under logs/, named by the upload's key.
    private fun uploadLog(query: Map<String, List<String>>, body: ByteArray): Answer {
        val key = query["key"]?.firstOrNull()
        if (key.isNullOrEmpty() || query["device-type"].isNullOrEmpty() || query["dsn"].isNullOrEmpty()) {
            return error(400, "key, device-type and dsn are required")
        }
        if (!String(body.copyOf(minOf(body.size, 8)), Charsets.US_ASCII).startsWith("MFBS/1.0")) {
            return error(400, "The body is not MFBS/1.0")
        }
        keep(File(root, "logs/${safeName(key)}"), body)
        return Answer(200)
    }

    // Feature gating: each asked feature gets the treatment the run's file names, else control ("C").
    private fun treatments(exchange: HttpExchange, json: JsonNode?): Answer {
        val token = exchange.requestHeaders.getFirst("Map") ?: return error(401, "No Map token")
        if (json?.get("map")?.asText() != token) return error(403, "The body's map token is not the caller's")
        val ids = json.get("FeatureIds")?.takeIf { it.isArray && it.size() > 0 } ?: return error(400, "No FeatureIds")
        val known = data?.let { File(it, "treatments.json") }?.takeIf { it.isFile }?.let { mapper.readTree(it) }
        val answer = mapper.createObjectNode()
        val list = answer.putArray("FeatureTreatments")
        ids.forEach { id ->
            list.addObject().put("FeatureId", id.asText()).put("Treatment", known?.get(id.asText())?.asText() ?: "C")
        }
        return json(answer)
    }

    // Device information: discovery reports register a device of the caller; listings show them.
    private fun deviceInformation(exchange: HttpExchange, method: String, operation: String, json: JsonNode?): Answer {
        val caller = caller(exchange.requestHeaders.getFirst("Map")) ?: return error(401, "No Map token")
        return when {
            operation == "discovery/report" && method == "POST" -> {
                val id = json?.get("deviceIdentifier")
                val type = id?.get("deviceType")?.asText()
                val serial = id?.get("deviceSerialNumber")?.asText()
                if (type.isNullOrEmpty() || serial.isNullOrEmpty()) {
                    return error(400, "deviceIdentifier needs deviceType and deviceSerialNumber")
                }
                val account = caller.devices.compute("$type/$serial") { _, known ->
                    (known ?: mapper.createObjectNode()
                        .put("deviceAccountId", "amzn1.account.${token(12)}")
                        .put("deviceType", type)
                        .put("deviceSerialNumber", serial))
                        .put("lastTimeRegistered", System.currentTimeMillis() / 1000.0)
                }!!
                json(mapper.createObjectNode().set<ObjectNode>("device", personDevice(caller, account)))
            }
            operation == "devices" && method == "GET" -> json(mapper.createObjectNode().also { answer ->
                val list = answer.putArray("devices")
                caller.devices.values.forEach { list.add(personDevice(caller, it)) }
            })
            operation == "capabilities" && method == "GET" -> json(mapper.createObjectNode().also { answer ->
                val list = answer.putArray("endpoints")
                caller.devices.values.forEach { device ->
                    val endpoint = list.addObject().put("personId", caller.personId).putObject("endpoint")
                    endpoint.put("id", device.get("deviceAccountId").asText())
                    endpoint.putArray("capabilities")
                    endpoint.putObject("dmsIdentifier")
                        .put("deviceType", device.get("deviceType").asText())
                        .put("deviceSerialNumber", device.get("deviceSerialNumber").asText())
                }
            })
            else -> error(404, "No device information operation $method $operation")
        }
    }

    private fun personDevice(caller: Caller, account: ObjectNode): ObjectNode =
        mapper.createObjectNode().put("personId", caller.personId).set("deviceAccount", account.deepCopy())

    // Push registration: a new endpoint gets an id made here and kept; a known id is updated.
    private fun register(exchange: HttpExchange, json: JsonNode?): Answer {
        caller(exchange.requestHeaders.getFirst("Map")) ?: return error(401, "No Map token")
        val endpoint = json?.get("endpoint")
        if (json?.get("address")?.asText().isNullOrEmpty() || endpoint?.get("channel") == null ||
            endpoint.get("application") == null) {
            return error(400, "address, endpoint.channel and endpoint.application are required")
        }
        val given = endpoint.get("endpointId")?.asText()
        if (given != null && !registrations.containsKey(given)) return error(404, "No endpoint $given")
        val id = given ?: "amzn1.hpns.${UUID.randomUUID()}"
        registrations[id] = json
        keep(File(root, "push-registrations/$id.json"), mapper.writeValueAsBytes(json))
        return json(mapper.createObjectNode().put("endpointId", id).put("endpointIdType", "HPNS_ID"))
    }

    // Device access: the caller's devices of the serial number asked, with the Wi-Fi properties of wifi.json.
    private fun endpoints(exchange: HttpExchange, query: Map<String, List<String>>): Answer {
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        if (authorization?.startsWith("Bearer ") != true) return error(401, "No bearer token")
        val caller = caller(authorization.removePrefix("Bearer "))!!
        val serial = query["serialNumber.value.text"]?.firstOrNull() ?: return error(400, "No serial number")
        val wifi = data?.let { File(it, "wifi.json") }?.takeIf { it.isFile }?.let { mapper.readTree(it) }?.get(serial)
        val answer = mapper.createObjectNode()
        val results = answer.putArray("results")
        caller.devices.values.filter { it.get("deviceSerialNumber").asText() == serial }.forEach { device ->
            val result = results.addObject().put("id", device.get("deviceAccountId").asText())
            result.putObject("friendlyName").put("type", "text").putObject("value")
                .put("text", "${device.get("deviceType").asText()} $serial")
            val features = result.putArray("features")
            if ("feature:connectivity" in query["expand"].orEmpty() && wifi != null) {
                val properties = features.addObject().put("name", "connectivity").putArray("properties")
                wifi.fields().forEach { (name, value) ->
                    properties.addObject().put("name", name).put("type", "value")
                        .put("timeOfSample", Instant.now().toString()).putObject("value").put("value", value.asText())
                }
            }
        }
        return json(answer)
    }

    // Telemetry: each put is kept at its path under telemetry/.
    private fun putTelemetry(exchange: HttpExchange, path: String, json: JsonNode): Answer {
        exchange.requestHeaders.getFirst("Map") ?: return error(401, "No Map token")
        if (json.get("data")?.size() ?: 0 == 0 || json.path("dataSource").get("id") == null) {
            return error(400, "data and dataSource.id are required")
        }
        keep(File(root, "telemetry$path"), mapper.writeValueAsBytes(json))
        return json(mapper.createObjectNode().put("message", "Stored ${json.get("data").size()} items"))
    }

    // Fitness data ingestion: each sync is kept under ingestion/ and answered with new sync metadata.
    private fun ingest(exchange: HttpExchange, json: JsonNode): Answer {
        exchange.requestHeaders.getFirst("Map") ?: return error(401, "No Map token")
        val blobs = json.get("data")?.takeIf { it.isArray } ?: return error(400, "No data")
        if (json.path("dataSource").get("id") == null) return error(400, "No dataSource.id")
        val sync = uploadCount.incrementAndGet()
        keep(File(root, "ingestion/$sync.json"), mapper.writeValueAsBytes(json))
        val answer = mapper.createObjectNode()
            .put("message", "Ingested ${blobs.size()} blobs")
            .put("opaqueMetadata", "sync-$sync")
        given("algorithm-results.json")?.let { answer.set<JsonNode>("algorithmResults", it) }
        return json(answer)
    }

    // Cloud storage credentials: keys made for the caller, under the caller's storage alias.
    private fun credentials(exchange: HttpExchange): Answer {
        val caller = caller(exchange.requestHeaders.getFirst("Map")) ?: return error(401, "No Map token")
        val answer = mapper.createObjectNode().put("credentialProviderAlias", caller.credentialAlias)
        answer.putObject("credentials")
            .put("accessKeyId", "ASIA${token(8).uppercase()}")
            .put("secretAccessKey", token(20))
            .put("sessionToken", token(32))
            .put("expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString())
        return json(answer)
    }

    // Firmware updates: the data folder's packages firmware/<device type>/<component>/<version code>.bin. Asked with a
    // version, the newest package newer than it is offered (204 when none is); a package's path downloads it.
    private fun firmware(exchange: HttpExchange, path: String, query: Map<String, List<String>>): Answer {
        exchange.requestHeaders.getFirst("Authorization") ?: return error(401, "No access token")
        val folder = data?.let { File(it, "firmware") } ?: return error(404, "No firmware")
        val parts = path.split('/')
        if (parts.size == 3) return file(File(folder, path))
        if (parts.size != 2) return error(404, "No firmware at $path")
        val version = query["version"]?.firstOrNull()?.toIntOrNull() ?: return error(400, "No version")
        val newest = File(folder, path).listFiles().orEmpty()
            .mapNotNull { candidate -> candidate.name.removeSuffix(".bin").toIntOrNull()?.let { it to candidate } }
            .maxByOrNull { it.first }
            ?.takeIf { it.first > version } ?: return Answer(204)
        return json(mapper.createObjectNode()
            .put("description", "${parts[1]} firmware ${newest.first} for ${parts[0]}")
            .put("component", parts[1])
            .put("version", newest.first)
            .put("force", false)
            .put("packageUrl", "$origin/v1/firmware/$path/${newest.second.name}"))
    }

    // Remote configuration: the data folder's document of a label (remote-config/<label>.json), 404 for none.
    private fun remoteConfiguration(path: String): Answer {
        val document = data?.let { File(it, path.removePrefix("/")) }?.takeIf { it.isFile } ?: return error(404, "No document")
        return json(mapper.readTree(document))
    }

    // Weblab assignments: of the weblabs asked, those that weblabs.json names get its treatment; the others none.
    private fun assignments(json: JsonNode?): Answer {
        val weblabs = json?.get("Weblabs")?.takeIf { it.isArray && it.size() > 0 } ?: return error(400, "No Weblabs")
        val given = given("weblabs.json")
        val answer = mapper.createObjectNode()
        val list = answer.putArray("assignments")
        weblabs.map { it.asText() }.filter { given?.get(it) != null }.forEach {
            list.addObject().put("weblab", it).put("treatment", given!!.get(it).asText()).put("version", "1")
        }
        return json(answer)
    }

    /** The JSON of the data folder's file [name], or null without one. */
    private fun given(name: String): JsonNode? =
        data?.let { File(it, name) }?.takeIf { it.isFile }?.let { mapper.readTree(it) }

    // What was put is read back (a file) or listed (a folder), at its path under the kept folder.
    private fun readBack(exchange: HttpExchange, path: String, query: Map<String, List<String>>): Answer {
        if (path == "/DETLogServlet") {
            val key = query["key"]?.firstOrNull()
            return if (key == null) list(File(root, "logs")) else file(File(root, "logs/${safeName(key)}"))
        }
        for (folder in listOf("telemetry", "ingestion", "push-registrations")) {
            if (path == "/$folder" || path.startsWith("/$folder/")) {
                val file = File(root, path.removePrefix("/"))
                return if (file.isDirectory) list(file) else file(file)
            }
        }
        // Media assets: the files that the run gives, for a signed-in caller.
        exchange.requestHeaders.getFirst("Authorization") ?: return error(401, "No access token")
        return data?.let { file(File(it, "assets/" + path.removePrefix("/"))) } ?: error(404, "No assets")
    }

    private fun list(folder: File): Answer = json(mapper.createArrayNode().also { names ->
        folder.walk().filter { it.isFile }.map { it.relativeTo(folder).path }.sorted().forEach { names.add(it) }
    })

    private fun file(file: File): Answer =
        if (file.isFile) {
            Answer(200, file.readBytes(), "application/octet-stream")
        } else {
            error(404, "Not found")
        }

    private fun caller(token: String?): Caller? = token?.takeIf { it.isNotEmpty() }?.let {
        callers.computeIfAbsent(it) { Caller("amzn1.actor.person.${token(12)}", "storage-${token(12)}") }
    }

    private fun keep(file: File, bytes: ByteArray) {
        file.parentFile.mkdirs()
        file.writeBytes(bytes)
    }

    private fun json(node: JsonNode) = Answer(200, mapper.writeValueAsBytes(node))

    private fun error(code: Int, message: String) =
        Answer(code, mapper.writeValueAsBytes(mapper.createObjectNode().put("message", message)))

    private fun token(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun safeName(name: String) = name.replace(Regex("[^A-Za-z0-9._-]"), "_")

    private fun parseQuery(raw: String?): Map<String, List<String>> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        .groupBy({ URLDecoder.decode(it.first, "UTF-8") }, { it.second })

    /** Stops the server and gives the setting back the value it had before [start]. */
    override fun close() {
        previousOrigin?.let { System.setProperty(SERVICES_ORIGIN_PROPERTY, it) } ?: System.clearProperty(SERVICES_ORIGIN_PROPERTY)
        server.stop(0)
    }

    companion object {
        private const val JSON = "application/json"

        /**
         * Starts the services on a free port of this machine, keeping uploads under [root] and reading what the run
         * gives from [data], and points the app at them (system property services.origin).
         */
        @JvmStatic
        fun start(root: File, data: File?): LocalServices = LocalServices(root, data).also {
            root.mkdirs()
            it.previousOrigin = System.setProperty(SERVICES_ORIGIN_PROPERTY, it.origin)
        }
    }
}
