/*
 * Keeps the monitoring state for one Databricks connection. Raw cluster, pool and job models load
 * their lists through the client, and presentable models rebuild from those raw models by
 * subscribing to them. The cluster views are filtered by cluster source into all-purpose and job
 * clusters. Every mutating operation calls the client on a pooled thread, then asks the shared
 * updater to refresh the affected raw model, so its subscribers rebuild in turn. Failures end up
 * as an error dialog or a notification. Runtime versions and node types are fetched again after
 * each successful connect.
 */
package com.intellij.bigdatatools.databricks.data

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.model.AutoScale
import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterInfoPresentable
import com.intellij.bigdatatools.databricks.model.ClusterNodeType
import com.intellij.bigdatatools.databricks.model.ClusterSource
import com.intellij.bigdatatools.databricks.model.DatabricksHost
import com.intellij.bigdatatools.databricks.model.JobInfo
import com.intellij.bigdatatools.databricks.model.JobInfoPresentable
import com.intellij.bigdatatools.databricks.model.JobRunInfoPresentable
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.PoolsInfoPresentable
import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.model.SparkVersion
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.storage.ObjectDataModelStorage
import com.jetbrains.bigdatatools.common.monitoring.data.storage.RootDataModelStorage
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater

import java.io.File

class DatabricksDataManager(
  project: Project?,
  override val connectionData: DatabricksConnectionData,
  settings: IntervalUpdateSettings,
) : MonitoringDataManager(project, settings) {

  /**
   * Takes the first DatabricksHost, in declaration order, whose host string occurs anywhere in the
   * URI, and is null when none matches.
   */
  val hostType: DatabricksHost? = DatabricksHost.values().firstOrNull { connectionData.uri.contains(it.host) }

  val connectionId: String = connectionData.innerId

  override val client: DatabricksClient = DatabricksClient(project, connectionData)
  /**
   * Kotlin runs property initializers in textual order. The presentable models below call
   * subscribeOn(clusterModel) and subscribeOn(poolsModel) while they are being built, so both raw
   * models must stay declared above them.
   */
  val clusterModel: ObjectDataModel<ClusterInfo> = createClusterDataModel().apply { Disposer.register(this@DatabricksDataManager, this) }

  private val poolsModel: ObjectDataModel<PoolInfo> =
    createPoolsDataModel().apply { Disposer.register(this@DatabricksDataManager, this) }

  val allPurposeClustersModel: ObjectDataModel<ClusterInfoPresentable> =
    createClusterPresentableDataModel(false).apply { Disposer.register(this@DatabricksDataManager, this) }

  val jobClustersModel: ObjectDataModel<ClusterInfoPresentable> =
    createClusterPresentableDataModel(true).apply { Disposer.register(this@DatabricksDataManager, this) }

  val poolsPresentableModel: ObjectDataModel<PoolsInfoPresentable> =
    createPoolsPresentableDataModel().apply { Disposer.register(this@DatabricksDataManager, this) }

  private val jobsModel = createJobsDataModel().apply { Disposer.register(this@DatabricksDataManager, this) }

  val jobsPresentableModel: ObjectDataModel<JobInfoPresentable> =
    createJobsPresentableDataModel().apply { Disposer.register(this@DatabricksDataManager, this) }

  /**
   * Left out of the root storage list in init. It takes the updater directly and creates one run
   * model per job id on demand through getJobRunsModel.
   */
  private var jobRunsPresentableModels = createJobRuns().apply { Disposer.register(this@DatabricksDataManager, this) }

  var clusterSparkRuntimes: List<SparkVersion> = listOf()
    private set

  var clusterNodeTypes: List<ClusterNodeType> = listOf()
    private set

  init {
    // The base init() runs first, then the root storage is built over the fixed model list and
    // registered as a child disposable, so it is disposed together with the manager.
    init()
    Disposer.register(this, RootDataModelStorage(updater, listOf(clusterModel, poolsModel,
                                                                 allPurposeClustersModel, jobClustersModel, poolsPresentableModel,
                                                                 jobsModel, jobsPresentableModel)))
  }

  /**
   * Each fetch is wrapped on its own, so a failure in one is logged, falls back to an empty list
   * and does not stop the other. Readers see empty lists until the pooled task finishes.
   */
  override fun onSuccessfulConnect() {
    executeOnPooledThread {
      clusterSparkRuntimes = kotlin.runCatching { client.getClusterRuntimeVersions() }.getOrElse {
        logger.warn("Cannot get Cluster Runtime versions", it)
        listOf()
      }

      clusterNodeTypes = kotlin.runCatching { client.getClusterNodeTypes() }.getOrElse {
        logger.warn("Cannot get Cluster Node Types", it)
        listOf()
      }
    }
  }

  /**
   * Delegates to the per-job storage keyed by job id.
   */
  fun getJobRunsModel(jobId: String): ObjectDataModel<JobRunInfoPresentable> = jobRunsPresentableModels.get(jobId)

  /**
   * Returns once the work is scheduled. Refreshing clusterModel reaches allPurposeClustersModel
   * and jobClustersModel through their subscriptions.
   */
  fun createCluster(newCluster: ClusterInfo) = actionWrapper {
    client.clusterCreate(newCluster)
    updater.invokeRefreshModel(clusterModel)
  }

  fun editCluster(editClusterInfo: ClusterInfo) = actionWrapper {
    client.clusterEdit(editClusterInfo)
    updater.invokeRefreshModel(clusterModel)
  }

  /**
   * If the client call throws, the rest of the body is skipped, so the success notification
   * appears only after the start request returned normally.
   */
  fun startCluster(cluster: ClusterInfoPresentable) = actionWrapper {
    client.startCluster(cluster.id)
    updater.invokeRefreshModel(clusterModel)
    RfsNotificationUtils.notifySuccess(DbMessagesBundle.message("notification.content.cluster.start", cluster.name),
                                       DbMessagesBundle.message("notification.action.title"))
  }

  fun stopCluster(cluster: ClusterInfoPresentable) = actionWrapper {
    client.stopCluster(cluster.id)
    updater.invokeRefreshModel(clusterModel)
    RfsNotificationUtils.notifySuccess(DbMessagesBundle.message("notification.content.cluster.stop", cluster.name),
                                       DbMessagesBundle.message("notification.action.title"))
  }

  fun deleteCluster(clusterId: String) = actionWrapper {
    client.deleteCluster(clusterId)
    updater.invokeRefreshModel(clusterModel)
  }

  fun restartCluster(clusterId: String) = actionWrapper {
    client.restartCluster(clusterId)
    updater.invokeRefreshModel(clusterModel)
  }

  /**
   * Both sizing options are passed on exactly as given, and both default to null.
   */
  fun resizeCluster(clusterId: String, numWorkers: Int? = null, autoScale: AutoScale? = null) = actionWrapper {
    client.resizeCluster(clusterId, numWorkers, autoScale)
    updater.invokeRefreshModel(clusterModel)
  }

  fun createJob(job: JobSettings) = actionWrapper {
    client.createJob(job)
    updater.invokeRefreshModel(jobsModel)
  }

  fun removeJob(job: JobInfoPresentable) = actionWrapper {
    client.deleteJob(job.jobId)
    updater.invokeRefreshModel(jobsModel)
  }

  /**
   * The notification comes before the refresh here, unlike the cluster actions.
   * performActionWithHandleDbError then also refreshes jobsPresentableModel.
   */
  fun runJob(runParameters: RunParameters) = actionWrapper {
    client.runJob(runParameters)
    RfsNotificationUtils.notifySuccess(DbMessagesBundle.message("notification.content.job.run", (runParameters.job_id)),
                                       DbMessagesBundle.message("notification.action.title"))
    updater.invokeRefreshModel(jobsModel)
  }

  fun editJob(jobId: String, newJobSettings: JobSettings) = actionWrapper {
    client.editJob(jobId, newJobSettings)
    updater.invokeRefreshModel(jobsModel)
  }

  /**
   * Reads only the cached list, so it returns null both when the job is unknown and when the jobs
   * model has not loaded yet.
   */
  fun getJob(jobId: String): JobInfo? = jobsModel.data?.firstOrNull { it.jobId == jobId }

  /**
   * An unloaded cluster model reads as an empty list.
   */
  private val clusters: List<ClusterInfo>
    get() = clusterModel.data ?: listOf()

  /**
   * Drops only JOB clusters. allPurposeClustersModel instead keeps only API and UI, so a cluster
   * with any other source appears here but not in that model.
   */
  val commonClusters: List<ClusterInfo>
    get() = clusters.filter { it.clusterSource != ClusterSource.JOB }

  // допустим вызов на ui нити
  fun getCluster(clusterId: String): ClusterInfo? = clusterModel.data?.firstOrNull { it.clusterId == clusterId }

  // допустим вызов на ui нити
  fun getPool(poolId: String): PoolInfo? = poolsModel.data?.firstOrNull { it.instancePoolId == poolId }

  fun createPool(createPoolInfo: PoolInfo) = actionWrapper {
    client.createPool(createPoolInfo)
    updater.invokeRefreshModel(poolsModel)
  }

  fun editPool(editPoolInfo: PoolInfo) = actionWrapper {
    client.editPool(editPoolInfo)
    updater.invokeRefreshModel(poolsModel)
  }

  fun deletePool(poolId: String) = actionWrapper {
    client.deletePool(poolId)
    updater.invokeRefreshModel(poolsModel)
  }

  /**
   * Runs on the caller's thread instead of a pooled one and always overwrites the target. Errors
   * are handled the same way as in the asynchronous actions.
   */
  fun dbfsUploadFile(file: File, targetPath: String, progressIndicator: ProgressIndicator?) = actionWrapperSync {
    client.uploadFile(file, targetPath, overwrite = true, progressIndicator = progressIndicator)
  }

  /**
   * On each refresh the full cluster list is loaded from client.getClusters, keyed by clusterId.
   */
  private fun createClusterDataModel(): ObjectDataModel<ClusterInfo> {
    return ObjectDataModel(key = ClusterInfo::clusterId,
                           dataUpdater = { client.getClusters() to false }).apply { Disposer.register(this@DatabricksDataManager, this) }
  }

  private fun createPoolsDataModel(): ObjectDataModel<PoolInfo> {
    return ObjectDataModel(key = PoolInfo::instancePoolId,
                           dataUpdater = { client.getPools() to false }).apply { Disposer.register(this@DatabricksDataManager, this) }
  }

  /**
   * With isJobClusters true, a JOB cluster passes. With false, API and UI clusters pass. A cluster
   * with any other source is kept by neither instance.
   */
  private fun createClusterPresentableDataModel(isJobClusters: Boolean): ObjectDataModel<ClusterInfoPresentable> {
    fun isClusterSourceConfigurationOk(clusterInfo: ClusterInfo): Boolean {
      return if (isJobClusters) clusterInfo.clusterSource == ClusterSource.JOB
      else clusterInfo.clusterSource == ClusterSource.API || clusterInfo.clusterSource == ClusterSource.UI
    }

    fun getMatchingClusters(): List<ClusterInfoPresentable> {
      return clusterModel.data?.filter { isClusterSourceConfigurationOk(it) }
               ?.map { ClusterInfoPresentable.createFrom(it) } ?: listOf()
    }

    // Makes no client call of its own. It rebuilds from clusterModel.data whenever that model
    // updates, so it stays empty until the clusters have loaded.
    return ObjectDataModel(key = ClusterInfoPresentable::id,
                           false,
                           dataUpdater = {
                             getMatchingClusters() to false
                           }).apply {
      subscribeOn(clusterModel)
      Disposer.register(this@DatabricksDataManager, this)
    }
  }

  /**
   * Unlike the cluster and pool raw models, this one passes false as the second constructor
   * argument, as the presentable models do.
   */
  private fun createJobsDataModel(): ObjectDataModel<JobInfo> {
    return ObjectDataModel(key = JobInfo::jobId,
                           false,
                           dataUpdater = { client.getJobs() to false }).apply { Disposer.register(this@DatabricksDataManager, this) }
  }

  /**
   * Maps every cached pool to its presentable form without filtering, and rebuilds on each
   * poolsModel update.
   */
  private fun createPoolsPresentableDataModel(): ObjectDataModel<PoolsInfoPresentable> {
    return ObjectDataModel(key = PoolsInfoPresentable::id,
                           false,
                           dataUpdater = {
                             (poolsModel.data ?: listOf()).map { PoolsInfoPresentable.createFrom(it) } to false
                           }).apply {
      subscribeOn(poolsModel)
      Disposer.register(this@DatabricksDataManager, this)
    }
  }

  /**
   * Mirrors jobsModel one to one. It is also refreshed explicitly after every successful action.
   */
  private fun createJobsPresentableDataModel(): ObjectDataModel<JobInfoPresentable> {
    return ObjectDataModel(key = JobInfoPresentable::jobId,
                           false,
                           dataUpdater = {
                             ((jobsModel.data ?: listOf()).map { JobInfoPresentable.createFrom(it) }
                              to false)
                           }).apply {
      subscribeOn(jobsModel)
      Disposer.register(this@DatabricksDataManager, this)
    }
  }


  /**
   * Fire-and-forget: the caller gets neither a result nor an exception, and all error reporting
   * happens on the pooled thread.
   */
  private fun actionWrapper(body: () -> Unit) = executeOnPooledThread {
    actionWrapperSync(body)
  }

  /**
   * Catches anything thrown by the body, including a RestResponseException rethrown below, and
   * turns it into a notification, so nothing propagates to the caller.
   */
  private fun actionWrapperSync(body: () -> Unit) {
    kotlin.runCatching {
      performActionWithHandleDbError(body)
    }.onFailure {
      RfsNotificationUtils.notifyException(it, DbMessagesBundle.message("datamodel.error"))
    }
  }

  /**
   * After any successful body, jobsPresentableModel is refreshed no matter which model the action
   * touched. On failure no refresh happens.
   */
  private fun performActionWithHandleDbError(body: () -> Unit) {
    try {
      body()
      updater.invokeRefreshModel(jobsPresentableModel)
    }
    catch (e: RestResponseException) {
      // When the response body parses as a Databricks error, its message and error code are shown
      // in a modal dialog on the UI thread. Otherwise the original exception is rethrown and the
      // outer wrapper reports it as a notification.
      val error = DatabricksClient.parseError(e.contentString) ?: throw e
      invokeLater {
        Messages.showErrorDialog(project, "${error.message} (${error.errorCode})", DbMessagesBundle.message("datamodel.error.title"))
      }
    }
  }

  /**
   * For each requested job id, asks the client for runs with limit 100 and keys the resulting
   * presentable runs by runId.
   */
  private fun createJobRuns(): ObjectDataModelStorage<String, JobRunInfoPresentable> = ObjectDataModelStorage(updater,
                                                                                                              JobRunInfoPresentable::runId)
  { jobId: String ->
    client.getJobRuns(
      jobId,
      limit = 100).map {
      JobRunInfoPresentable.createFrom(
        it)
    }
  }

  companion object {
    private val logger = Logger.getInstance(javaClass)

    /**
     * Returns null when the connection has no driver or its driver is not a DatabricksDriver.
     */
    fun getInstance(connectionId: String, project: Project): DatabricksDataManager? {
      return (DriverManager.getDriverById(project, connectionId) as? DatabricksDriver)?.dataManager
    }
  }
}
