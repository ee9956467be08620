// Stand-in for the Databricks REST service: the 2.0 and 1.2 calls DatabricksClient makes, answered from memory.
package com.intellij.bigdatatools.databricks.stub

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.TreeMap

private typealias Json = MutableMap<String, Any?>

private class ApiError(val status: Int, val code: String, message: String) : Exception(message)

private fun bad(message: String, code: String = "INVALID_PARAMETER_VALUE"): Nothing = throw ApiError(400, code, message)

private fun notFound(message: String): Nothing = throw ApiError(404, "RESOURCE_DOES_NOT_EXIST", message)

/** The query (GET) and JSON body (POST) of one call. */
private class Call(val query: Map<String, String>, val body: Map<String, Any?>) {
  fun opt(key: String): Any? = body[key] ?: query[key]
  fun str(key: String): String = opt(key)?.toString()?.takeIf { it.isNotEmpty() } ?: bad("Missing required field: $key")
  fun long(key: String): Long = str(key).toLongOrNull() ?: bad("Field $key is not a number")
  fun bool(key: String): Boolean = opt(key)?.toString() == "true"

  @Suppress("UNCHECKED_CAST")
  fun obj(key: String): Map<String, Any?> = opt(key) as? Map<String, Any?> ?: bad("Missing required field: $key")
}

/** A DBFS entry: a directory when [data] is null. */
private class DbfsEntry(val data: ByteArray?, val modified: Long = System.currentTimeMillis())

/** A workspace object: [content] is the SOURCE text of a notebook. */
private class WsEntry(val type: String, val id: Long, val language: String? = null, val content: ByteArray? = null)

private class Command(val contextId: String, val started: Long, val results: Map<String, Any?>, var status: String? = null)

/**
 * Keeps clusters, pools, jobs and runs, DBFS, the workspace, cluster libraries and command
 * contexts in memory. Calls need `Authorization: Bearer <token>`. State changes (a cluster
 * starting, a run finishing, a command ending) take [delayMillis].
 */
class DatabricksServiceStub(private val token: String, private val delayMillis: Long = 1500) {
  private val moshi = Moshi.Builder().build()
  private val jsonAdapter = moshi.adapter(Any::class.java)
  private var server: HttpServer? = null

  val port: Int
    get() = server?.address?.port ?: error("Not started")

  private var nextId = 1L
  private val clusters = LinkedHashMap<String, Json>()
  /** Cluster id to the state it reaches and when. */
  private val transitions = HashMap<String, Pair<String, Long>>()
  private val pools = LinkedHashMap<String, Json>()
  private val jobs = LinkedHashMap<Long, Json>()
  private val runs = ArrayList<Json>()
  private val dbfs = TreeMap<String, DbfsEntry>()
  private val handles = HashMap<Long, Pair<String, java.io.ByteArrayOutputStream>>()
  private val workspace = TreeMap<String, WsEntry>()
  private val libraries = HashMap<String, MutableList<Json>>()
  /** Context id to its cluster id. */
  private val contexts = HashMap<String, String>()
  private val commands = HashMap<String, Command>()

  /**
   * Routes are keyed by path alone, and handle never looks at the HTTP method, so each endpoint
   * answers GET and POST alike. The Databricks REST API binds each endpoint to one method.
   */
  private val routes: Map<String, (Call) -> Any?> = mapOf(
    "2.0/clusters/list" to { _ -> mapOf("clusters" to clusters.values.toList()) },
    "2.0/clusters/get" to { c -> cluster(c) },
    "2.0/clusters/create" to ::createCluster,
    "2.0/clusters/edit" to ::editCluster,
    "2.0/clusters/start" to { c -> move(cluster(c, "TERMINATED"), "PENDING", "RUNNING") },
    "2.0/clusters/delete" to { c -> cluster(c).let { if (it["state"] != "TERMINATED") move(it, "TERMINATING", "TERMINATED") } },
    "2.0/clusters/permanent-delete" to { c -> cluster(c); clusters.remove(c.str("cluster_id")); libraries.remove(c.str("cluster_id")) },
    "2.0/clusters/restart" to ::restartCluster,
    "2.0/clusters/resize" to ::resizeCluster,
    "2.0/clusters/spark-versions" to { _ -> mapOf("versions" to SPARK_VERSIONS) },
    "2.0/clusters/list-node-types" to { _ -> mapOf("node_types" to NODE_TYPES) },
    "2.0/instance-pools/list" to { _ -> mapOf("instance_pools" to pools.values.map(::poolView)) },
    "2.0/instance-pools/create" to ::createPool,
    "2.0/instance-pools/edit" to { c -> pools[c.str("instance_pool_id")] = (pool(c) + c.body).toMutableMap(); null },
    "2.0/instance-pools/delete" to { c -> pool(c); pools.remove(c.str("instance_pool_id")); null },
    "2.0/jobs/list" to { _ -> mapOf("jobs" to jobs.values.toList()) },
    "2.0/jobs/create" to ::createJob,
    "2.0/jobs/reset" to { c -> job(c)["settings"] = c.obj("new_settings"); null },
    "2.0/jobs/delete" to { c -> job(c); jobs.remove(c.long("job_id")); null },
    "2.0/jobs/run-now" to ::runNow,
    "2.0/jobs/runs/list" to ::listRuns,
    "2.0/dbfs/list" to { c -> mapOf("files" to dbfsList(c.str("path"))) },
    "2.0/dbfs/get-status" to { c -> dbfsView(c.str("path")) },
    "2.0/dbfs/mkdirs" to { c -> dbfsMkdirs(c.str("path")) },
    "2.0/dbfs/delete" to { c -> delete(dbfs, c.str("path"), c.bool("recursive"), false) },
    "2.0/dbfs/move" to ::dbfsMove,
    "2.0/dbfs/create" to ::dbfsCreate,
    "2.0/dbfs/add-block" to ::dbfsAddBlock,
    "2.0/dbfs/close" to { c -> upload(c).let { (path, data) -> handles.remove(c.long("handle")); dbfs[path] = DbfsEntry(data.toByteArray()) } },
    "2.0/dbfs/read" to ::dbfsRead,
    "2.0/workspace/list" to ::workspaceList,
    "2.0/workspace/get-status" to { c -> wsView(c.str("path")) },
    "2.0/workspace/mkdirs" to { c -> wsMkdirs(c.str("path")) },
    "2.0/workspace/delete" to { c -> delete(workspace, c.str("path"), c.bool("recursive"), true) },
    "2.0/workspace/import" to ::workspaceImport,
    "2.0/workspace/export" to ::workspaceExport,
    "2.0/libraries/cluster-status" to { c ->
      mapOf("cluster_id" to cluster(c)["cluster_id"], "library_statuses" to libraries[c.str("cluster_id")].orEmpty())
    },
    "2.0/libraries/install" to ::installLibraries,
    "2.0/libraries/uninstall" to ::uninstallLibraries,
    "1.2/contexts/create" to ::createContext,
    "1.2/contexts/destroy" to { c -> context(c).also { id -> contexts.remove(id); commands.values.removeIf { it.contextId == id } } },
    "1.2/commands/execute" to ::execute,
    "1.2/commands/status" to ::commandStatus,
    "1.2/commands/cancel" to { c -> command(c).status = "Cancelled"; null }
  )

  init {
    dbfs["/"] = DbfsEntry(null)
    dbfs["/FileStore"] = DbfsEntry(null)
    workspace["/"] = WsEntry("DIRECTORY", nextId++)
    workspace["/Shared"] = WsEntry("DIRECTORY", nextId++)
    workspace["/Shared/Example"] = WsEntry("NOTEBOOK", nextId++, "PYTHON", EXAMPLE_NOTE.toByteArray())
    clusters["demo-cluster"] = mutableMapOf("cluster_id" to "demo-cluster", "cluster_name" to "Demo cluster", "cluster_source" to "UI",
                                            "spark_version" to SPARK_VERSIONS[0]["key"], "node_type_id" to NODE_TYPES[0]["node_type_id"],
                                            "driver_node_type_id" to NODE_TYPES[0]["node_type_id"], "num_workers" to 1L,
                                            "autotermination_minutes" to 120L, "creator_user_name" to USER, "state" to "RUNNING")
  }

  /** Listens on 127.0.0.1; port 0 takes a free one (see [port]). */
  fun start(port: Int = 0): DatabricksServiceStub {
    // Small answers go out at once rather than after the delayed acknowledgement.
    System.setProperty("sun.net.httpserver.nodelay", "true")
    server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
      createContext("/api/") { exchange ->
        try {
          handle(exchange)
        }
        finally {
          exchange.close()
        }
      }
      start()
    }
    return this
  }

  fun stop() {
    server?.stop(0)
    server = null
  }

  private fun handle(exchange: HttpExchange) {
    val (status, answer) = try {
      if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
        throw ApiError(403, "PERMISSION_DENIED", "Invalid access token")
      }
      val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
      val route = routes[path] ?: throw ApiError(404, "ENDPOINT_NOT_FOUND", "No API found for '${exchange.requestMethod} /$path'")
      val call = Call(parseQuery(exchange.requestURI.rawQuery), parseBody(exchange.requestBody.readBytes().decodeToString()))
      synchronized(this) {
        settle()
        200 to (route(call) as? Map<*, *> ?: emptyMap<String, Any?>())
      }
    }
    catch (e: ApiError) {
      e.status to mapOf("error_code" to e.code, "message" to e.message, "error" to "${e.code}: ${e.message}")
    }
    val bytes = jsonAdapter.toJson(answer).toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (key, value) = (it.split('=', limit = 2) + "")
    URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
  }

  @Suppress("UNCHECKED_CAST")
  private fun parseBody(text: String): Map<String, Any?> {
    if (text.isBlank()) return emptyMap()
    return wholeNumbers(jsonAdapter.fromJson(text)) as Map<String, Any?>
  }

  /** JSON numbers come as doubles; whole ones become longs so that ids go back as they came. */
  private fun wholeNumbers(value: Any?): Any? = when (value) {
    is Double -> if (value % 1.0 == 0.0) value.toLong() else value
    is Map<*, *> -> value.entries.associate { it.key to wholeNumbers(it.value) }
    is List<*> -> value.map(::wholeNumbers)
    else -> value
  }

  private fun settle() {
    val now = System.currentTimeMillis()
    transitions.entries.removeIf { (id, next) -> (next.second <= now).also { if (it) clusters[id]?.set("state", next.first) } }
  }

  private fun move(cluster: Json, state: String, next: String): Any? {
    cluster["state"] = state
    transitions[cluster["cluster_id"].toString()] = next to System.currentTimeMillis() + delayMillis
    return null
  }

  // Clusters

  private fun cluster(c: Call, vararg states: String): Json {
    val cluster = clusters[c.str("cluster_id")] ?: bad("Cluster ${c.str("cluster_id")} does not exist")
    if (states.isNotEmpty() && cluster["state"] !in states) bad("Cluster is in unexpected state ${cluster["state"]}", "INVALID_STATE")
    return cluster
  }

  private fun createCluster(c: Call): Any {
    c.str("cluster_name")
    c.str("spark_version")
    val id = "cluster-${nextId++}"
    val cluster = LinkedHashMap(c.body)
    cluster += mapOf("cluster_id" to id, "cluster_source" to (c.opt("cluster_source") ?: "API"), "creator_user_name" to USER)
    clusters[id] = cluster
    move(cluster, "PENDING", "RUNNING")
    return mapOf("cluster_id" to id)
  }

  private fun editCluster(c: Call): Any? {
    val cluster = cluster(c, "RUNNING", "TERMINATED")
    val kept = cluster.filterKeys { it in setOf("cluster_id", "cluster_source", "creator_user_name", "state") }
    cluster.clear()
    cluster += c.body + kept
    if (cluster["state"] == "RUNNING") move(cluster, "RESTARTING", "RUNNING")
    return null
  }

  private fun restartCluster(c: Call): Any? {
    val cluster = cluster(c, "RUNNING")
    move(cluster, "RESTARTING", "RUNNING")
    libraries[cluster["cluster_id"].toString()]?.removeIf { it["status"] == "UNINSTALL_ON_RESTART" }
    contexts.values.removeIf { it == cluster["cluster_id"] }
    return null
  }

  private fun resizeCluster(c: Call): Any? {
    val cluster = cluster(c, "RUNNING")
    if (c.opt("num_workers") == null && c.opt("autoscale") == null) bad("Either num_workers or autoscale must be given")
    cluster["num_workers"] = c.opt("num_workers")
    cluster["autoscale"] = c.opt("autoscale")
    move(cluster, "RESIZING", "RUNNING")
    return null
  }

  // Pools

  private fun pool(c: Call): Json = pools[c.str("instance_pool_id")] ?: bad("Instance pool ${c.str("instance_pool_id")} does not exist")

  private fun createPool(c: Call): Any {
    c.str("instance_pool_name")
    c.str("node_type_id")
    val id = "pool-${nextId++}"
    pools[id] = LinkedHashMap(c.body).apply { put("instance_pool_id", id) }
    return mapOf("instance_pool_id" to id)
  }

  /**
   * Pool stats are fixed in this stub: used_count is always 0 and idle_count equals
   * min_idle_instances. On Databricks they reflect the instances actually held.
   */
  private fun poolView(pool: Json) =
    pool + ("stats" to mapOf("used_count" to 0L, "idle_count" to (pool["min_idle_instances"] ?: 0L)))

  // Jobs and runs

  private fun job(c: Call): Json = jobs[c.long("job_id")] ?: bad("Job ${c.str("job_id")} does not exist")

  private fun createJob(c: Call): Any {
    c.str("name")
    val id = nextId++
    jobs[id] = mutableMapOf("job_id" to id, "creator_user_name" to USER, "settings" to c.body)
    return mapOf("job_id" to id)
  }

  @Suppress("UNCHECKED_CAST")
  private fun runNow(c: Call): Any {
    val job = job(c)
    val settings = job["settings"] as Map<String, Any?>
    val runId = nextId++
    val number = runs.count { it["job_id"] == job["job_id"] } + 1L
    val task = settings.filterKeys { it.endsWith("_task") }
    runs += mutableMapOf("job_id" to job["job_id"], "run_id" to runId, "number_in_job" to number, "creator_user_name" to USER,
                         "original_attempt_run_id" to runId, "start_time" to System.currentTimeMillis(), "task" to task,
                         "cluster_spec" to settings.filterKeys { it == "existing_cluster_id" || it == "new_cluster" },
                         "cluster_instance" to mapOf("cluster_id" to (settings["existing_cluster_id"] ?: "job-cluster-$runId")),
                         "overriding_parameters" to c.body, "trigger" to "ONE_TIME", "run_name" to settings["name"],
                         "run_page_url" to "http://127.0.0.1:$port/#job/${job["job_id"]}/run/$number", "run_type" to "JOB_RUN")
    return mapOf("run_id" to runId)
  }

  /** A run is PENDING, then RUNNING, then TERMINATED with SUCCESS, one delay each. */
  private fun runView(run: Json): Json {
    val start = run["start_time"] as Long
    val elapsed = System.currentTimeMillis() - start
    val state = when {
      elapsed < delayMillis -> mapOf("life_cycle_state" to "PENDING", "state_message" to "Waiting for cluster")
      elapsed < 2 * delayMillis -> mapOf("life_cycle_state" to "RUNNING", "state_message" to "In run")
      else -> mapOf("life_cycle_state" to "TERMINATED", "result_state" to "SUCCESS", "state_message" to "")
    }
    val done = elapsed >= 2 * delayMillis
    return LinkedHashMap(run).apply {
      put("state", state)
      put("setup_duration", minOf(elapsed, delayMillis))
      put("execution_duration", if (done) delayMillis else maxOf(0L, elapsed - delayMillis))
      put("end_time", if (done) start + 2 * delayMillis else 0L)
    }
  }

  private fun listRuns(c: Call): Any {
    val jobId = c.opt("job_id")?.let { c.long("job_id") }
    if (jobId != null && jobId !in jobs) bad("Job $jobId does not exist")
    val views = runs.filter { jobId == null || it["job_id"] == jobId }.map(::runView).reversed()
    // limit is required here, and a missing one gives a 400. In the Databricks Jobs API it is
    // optional and has a default.
    return mapOf("runs" to views.take(c.long("limit").toInt()))
  }

  // DBFS

  private fun normalize(path: String): String {
    if (!path.startsWith("/")) bad("Path must be absolute: $path")
    return "/" + path.split('/').filter { it.isNotEmpty() }.joinToString("/")
  }

  private fun parentOf(path: String) = path.substringBeforeLast('/').ifEmpty { "/" }

  private fun <T> children(map: TreeMap<String, T>, path: String): List<String> {
    val prefix = if (path == "/") "/" else "$path/"
    return map.keys.filter { it.startsWith(prefix) && it != path && !it.substring(prefix.length).contains('/') }
  }

  private fun dbfsView(rawPath: String): Map<String, Any?> {
    val path = normalize(rawPath)
    val entry = dbfs[path] ?: notFound("No file or directory exists on path $path.")
    return mapOf("path" to path, "is_dir" to (entry.data == null), "file_size" to (entry.data?.size ?: 0).toLong(),
                 "modification_time" to entry.modified)
  }

  private fun dbfsList(rawPath: String): List<Map<String, Any?>> {
    val path = normalize(rawPath)
    val entry = dbfs[path] ?: notFound("No file or directory exists on path $path.")
    return if (entry.data != null) listOf(dbfsView(path)) else children(dbfs, path).map(::dbfsView)
  }

  /** Makes [rawPath] and its missing parents directories; a non-directory on the way is an error. */
  private fun <T> mkdirs(map: TreeMap<String, T>, rawPath: String, isDir: (T) -> Boolean, newDir: () -> T): Any? {
    var path = normalize(rawPath)
    while (path != "/") {
      val entry = map[path]
      if (entry != null && !isDir(entry)) bad("A file exists at $path", "RESOURCE_ALREADY_EXISTS")
      if (entry == null) map[path] = newDir()
      path = parentOf(path)
    }
    return null
  }

  private fun dbfsMkdirs(rawPath: String) = mkdirs(dbfs, rawPath, { it.data == null }) { DbfsEntry(null) }

  /** Deletes [rawPath] with what is under it; a missing path is fine in DBFS, not in the workspace. */
  private fun <T> delete(map: TreeMap<String, T>, rawPath: String, recursive: Boolean, mustExist: Boolean): Any? {
    val path = normalize(rawPath)
    if (path !in map) if (mustExist) notFound("Path ($path) doesn't exist.") else return null
    val under = map.keys.filter { it.startsWith("$path/") }
    if (under.isNotEmpty() && !recursive) bad("Directory $path is not empty", if (mustExist) "DIRECTORY_NOT_EMPTY" else "IO_ERROR")
    (under + path).forEach { map.remove(it) }
    return null
  }

  private fun dbfsMove(c: Call): Any? {
    val source = normalize(c.str("source_path"))
    val target = normalize(c.str("destination_path"))
    if (source !in dbfs) notFound("No file or directory exists on path $source.")
    if (target in dbfs) bad("Destination $target already exists", "RESOURCE_ALREADY_EXISTS")
    if (target.startsWith("$source/")) bad("Cannot move $source into itself")
    dbfsMkdirs(parentOf(target))
    dbfs.keys.filter { it == source || it.startsWith("$source/") }.forEach { dbfs[target + it.removePrefix(source)] = dbfs.remove(it)!! }
    return null
  }

  private fun dbfsCreate(c: Call): Any {
    val path = normalize(c.str("path"))
    val existing = dbfs[path]
    if (existing != null && (existing.data == null || !c.bool("overwrite"))) bad("$path already exists", "RESOURCE_ALREADY_EXISTS")
    dbfsMkdirs(parentOf(path))
    val handle = nextId++
    handles[handle] = path to java.io.ByteArrayOutputStream()
    return mapOf("handle" to handle)
  }

  private fun upload(c: Call) = handles[c.long("handle")] ?: notFound("No file handle ${c.str("handle")}")

  private fun dbfsAddBlock(c: Call): Any? {
    // This stub accepts blocks of any size. The DBFS API refuses a block over 1 MB.
    upload(c).second.write(Base64.getDecoder().decode(c.str("data")))
    return null
  }

  private fun dbfsRead(c: Call): Any {
    val path = normalize(c.str("path"))
    val data = (dbfs[path] ?: notFound("No file exists on path $path.")).data ?: bad("$path is a directory")
    // offset and length are required here and length has no cap. In the DBFS API both are optional
    // and a read is limited to 1 MB.
    val offset = c.long("offset")
    val length = c.long("length")
    val chunk = data.copyOfRange(minOf(offset, data.size.toLong()).toInt(), minOf(offset + length, data.size.toLong()).toInt())
    return mapOf("bytes_read" to chunk.size.toLong(), "data" to Base64.getEncoder().encodeToString(chunk))
  }

  // Workspace

  private fun wsView(rawPath: String): Map<String, Any?> {
    val path = normalize(rawPath)
    val entry = workspace[path] ?: notFound("Path ($path) doesn't exist.")
    return mapOf("object_type" to entry.type, "path" to path, "language" to entry.language, "object_id" to entry.id)
  }

  private fun workspaceList(c: Call): Any {
    val path = normalize(c.str("path"))
    val entry = workspace[path] ?: notFound("Path ($path) doesn't exist.")
    return mapOf("objects" to if (entry.type == "DIRECTORY") children(workspace, path).map(::wsView) else listOf(wsView(path)))
  }

  private fun wsMkdirs(rawPath: String) = mkdirs(workspace, rawPath, { it.type == "DIRECTORY" }) { WsEntry("DIRECTORY", nextId++) }

  /**
   * This stub ignores the format field: every import becomes a NOTEBOOK holding the decoded bytes
   * as sent. The Workspace API also accepts formats such as DBC, HTML and JUPYTER.
   */
  private fun workspaceImport(c: Call): Any? {
    val path = normalize(c.str("path"))
    val language = c.str("language")
    val content = Base64.getDecoder().decode(c.opt("content")?.toString().orEmpty())
    val existing = workspace[path]
    if (existing != null && (existing.type == "DIRECTORY" || !c.bool("overwrite"))) bad("$path already exists", "RESOURCE_ALREADY_EXISTS")
    wsMkdirs(parentOf(path))
    workspace[path] = WsEntry("NOTEBOOK", existing?.id ?: nextId++, language, content)
    return null
  }

  /**
   * format is ignored here, so the stored bytes come back exactly as they were imported.
   */
  private fun workspaceExport(c: Call): Any {
    val path = normalize(c.str("path"))
    val entry = workspace[path] ?: notFound("Path ($path) doesn't exist.")
    val content = entry.content ?: bad("$path is not a notebook")
    return mapOf("content" to Base64.getEncoder().encodeToString(content))
  }

  // Libraries

  @Suppress("UNCHECKED_CAST")
  private fun requestedLibraries(c: Call): List<Map<String, Any?>> =
    (c.opt("libraries") as? List<Map<String, Any?>>)?.takeIf { it.isNotEmpty() } ?: bad("Missing required field: libraries")

  private fun installLibraries(c: Call): Any? {
    val installed = libraries.getOrPut(cluster(c)["cluster_id"].toString()) { mutableListOf() }
    // This stub marks libraries INSTALLED at once and does not check the library spec. On
    // Databricks, installation takes time and passes through intermediate states before INSTALLED
    // or FAILED.
    requestedLibraries(c).forEach { library ->
      installed.removeIf { it["library"] == library }
      installed += mutableMapOf("library" to library, "status" to "INSTALLED")
    }
    return null
  }

  private fun uninstallLibraries(c: Call): Any? {
    val installed = libraries[cluster(c)["cluster_id"].toString()].orEmpty()
    requestedLibraries(c).forEach { library -> installed.filter { it["library"] == library }.forEach { it["status"] = "UNINSTALL_ON_RESTART" } }
    return null
  }

  // Commands (1.2)

  private fun createContext(c: Call): Any {
    val clusterId = c.str("clusterId")
    val cluster = clusters[clusterId] ?: bad("Cluster $clusterId does not exist")
    if (cluster["state"] != "RUNNING") bad("ClusterNotReadyException: cluster $clusterId is ${cluster["state"]}", "INVALID_STATE")
    val id = "context-${nextId++}"
    contexts[id] = clusterId
    return mapOf("id" to id)
  }

  private fun context(c: Call): String {
    val id = c.str("contextId")
    if (contexts[id] != c.str("clusterId")) bad("ContextNotFound: $id on cluster ${c.str("clusterId")}")
    return id
  }

  private fun execute(c: Call): Any {
    val contextId = context(c)
    val id = "command-${nextId++}"
    commands[id] = Command(contextId, System.currentTimeMillis(), evaluate(c.str("command")))
    return mapOf("id" to id)
  }

  private fun command(c: Call): Command {
    val contextId = context(c)
    return commands[c.str("commandId")]?.takeIf { it.contextId == contextId } ?: bad("Command ${c.str("commandId")} does not exist")
  }

  /** Running for one delay, then Finished with the result made when it was sent. */
  private fun commandStatus(c: Call): Any {
    // In this stub a cancel shows Cancelled at once, and the status never reads Queued, Cancelling
    // or Error. A failing command still ends as Finished, with resultType error.
    val command = command(c)
    val status = command.status ?: if (System.currentTimeMillis() - command.started < delayMillis) "Running" else "Finished"
    val results = if (status == "Finished") command.results else null
    return mapOf("id" to c.str("commandId"), "status" to status, "results" to results)
  }

  /**
   * Stands in for the cluster: text passed to print/println is the output, else the command text
   * itself; a command that raises or names an error fails.
   */
  private fun evaluate(command: String): Map<String, Any?> {
    if (FAILING.containsMatchIn(command)) {
      return mapOf("resultType" to "error", "summary" to "Error: the command failed",
                   "cause" to "Command failed: ${command.trim().lineSequence().first()}")
    }
    val printed = PRINT.findAll(command).map { it.groupValues[1].trim().removeSurrounding("\"").removeSurrounding("'") }.toList()
    return mapOf("resultType" to "text", "data" to if (printed.isEmpty()) command.trim() else printed.joinToString("\n"))
  }

  private companion object {
    const val USER = "user@example.com"
    val FAILING = Regex("\\b(raise|error)\\b", RegexOption.IGNORE_CASE)
    val PRINT = Regex("\\bprint(?:ln)?\\((.*)\\)")
    val SPARK_VERSIONS = listOf(mapOf("key" to "13.3.x-scala2.12", "name" to "13.3 LTS (Apache Spark 3.4.1, Scala 2.12)"),
                                mapOf("key" to "14.3.x-scala2.12", "name" to "14.3 LTS (Apache Spark 3.5.0, Scala 2.12)"))
    val NODE_TYPES = listOf(mapOf("node_type_id" to "i3.xlarge", "description" to "i3.xlarge (4 cores, 30.5 GB)"),
                            mapOf("node_type_id" to "m5.large", "description" to "m5.large (2 cores, 8 GB)"))
    const val EXAMPLE_NOTE = "# Databricks notebook source\nprint(\"Hello\")\n\n# COMMAND ----------\n\n1 + 1\n"
  }
}

/** Arguments: port and token, e.g. `8089 secret`. */
fun main(args: Array<String>) {
  val port = args.getOrNull(0)?.toInt() ?: 8089
  val token = args.getOrNull(1) ?: "secret"
  val stub = DatabricksServiceStub(token).start(port)
  println("Databricks service stand-in on http://127.0.0.1:${stub.port} (token: $token)")
}
