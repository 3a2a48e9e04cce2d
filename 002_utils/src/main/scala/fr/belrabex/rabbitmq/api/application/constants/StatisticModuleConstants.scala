package fr.belrabex.rabbitmq.api.application.constants

/** Modules of the application that statistics are recorded for. */
object StatisticModuleConstants {
  val QUALTIY = "QUALITY"
  val PIEZOMETRY = "PIEZOMETRY"
  val CCE = "CCE"
}
