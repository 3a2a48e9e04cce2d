package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Statistics messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object StatisticsRouting {
  val STATISTICS_HYPE_TREND = "statistics.hype.trend"
}
