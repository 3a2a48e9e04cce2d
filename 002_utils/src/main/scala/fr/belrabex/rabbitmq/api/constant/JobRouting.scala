/*
 * Holds, as string constants, the routing keys of the job messages, in order of their constant
 * names.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Job messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object JobRouting {
  val JOB_ALL_FULL_READ = "job.all.full.read"
  val JOB_ALL_READ = "job.all.read"
  /**
   * job.created, job.deleted and job.updated end in a past-tense word, unlike the read keys.
   */
  val JOB_CREATED = "job.created"
  val JOB_DELETED = "job.deleted"
  val JOB_EXECUTE_MANUALLY = "job.execute.manually"
  /**
   * job.execute.rpc and job.execute.manually share their first two words and differ only in the
   * last.
   */
  val JOB_EXECUTE_RPC = "job.execute.rpc"
  val JOB_EXECUTION_ABORT = "job.execution.abort"
  val JOB_EXECUTION_ALL_READ = "job.execution.all.read"
  val JOB_EXECUTION_QUALITY_ALL_READ = "job.execution.quality.all.read"
  val JOB_EXPORT = "job.export"
  val JOB_EXPORT_OVERVIEW = "job.export.overview"
  val JOB_FULL_READ = "job.full.read"
  val JOB_LOG_ALL_READ = "job.log.all.read"
  val JOB_LOG_FIND = "job.log.find"
  val JOB_QESOUT_HISTORY_READ = "job.qesout.history.read"
  val JOB_QUALITY_ALL_READ = "job.quality.all.read"
  val JOB_READ = "job.read"
  val JOB_TABLE_READ = "job.table.read"
  val JOB_UPDATED = "job.updated"
}
