package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Log messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object LogRouting {
  val LOG_DEBUG = "log.debug"
  val LOG_ERROR = "log.error"
  val LOG_INFO = "log.info"
}
