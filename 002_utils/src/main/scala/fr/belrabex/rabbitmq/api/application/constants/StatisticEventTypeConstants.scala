package fr.belrabex.rabbitmq.api.application.constants

/** Types of the events recorded as application statistics. */
object StatisticEventTypeConstants {
  val USAGE = "USAGE"
}
