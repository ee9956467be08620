/*
 * Models the task bodies a job can run, each field read and written by Moshi under its JSON name;
 * JobSettings and JobTask both hold these four as optional fields, and JobSettings.type picks the
 * kind from whichever one is set.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class NotebookTask(
  @Json(name = "notebook_path") val notebookPath: String = "",
  @Json(name = "base_parameters") val baseParameters: Map<String, String>? = null
)

data class SparkJarTask(
  @Json(name = "main_class_name") val mainClassName: String = "",
  @Json(name = "parameters") val parameters: List<String>? = null
)

/**
 * The property keeps the wire name python_file as its Kotlin name.
 */
data class SparkPythonTask(
  @Json(name = "python_file") val python_file: String = "",
  @Json(name = "parameters") val parameters: List<String>? = null
)

data class SparkSubmitTask(@Json(name = "parameters") val parameters: List<String>? = null)

/** The task of a run, as runs/list gives it. */
data class JobTask(
  @Json(name = "notebook_task") val notebookTask: NotebookTask? = null,
  @Json(name = "spark_jar_task") val sparkJarTask: SparkJarTask? = null,
  @Json(name = "spark_python_task") val sparkPythonTask: SparkPythonTask? = null,
  @Json(name = "spark_submit_task") val sparkSubmitTask: SparkSubmitTask? = null
)
