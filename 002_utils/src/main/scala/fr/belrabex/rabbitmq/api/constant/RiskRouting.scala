package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Risk messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object RiskRouting {
  val ALERT_TEST_MAIL = "alert.test.mail"
  val GENERIC_MEASURES_READ = "generic.measures.read"
  val GENERIC_MEASURES_UPDATE = "generic.measures.update"
  val RISK_ARREST_READ = "risk.arrest.read"
  val RISK_POLLUTION_ACTIVITY_READ = "risk.pollution.activity.read"
  val RISK_POLLUTION_PARAMETER_READ = "risk.pollution.parameter.read"
  val RISK_RSEAU_DASHBOARD_READ = "risk.rseau.dashboard.read"
  val RISK_RSEAU_GET_HISTORY = "risk.rseau.get.history"
  val RISK_RSEAU_PURGE_HISTORY = "risk.rseau.purge.history"
  val RISK_RSEAU_SG_DOSE_ADD = "risk.rseau.sg.dose.add"
  val RISK_VIGILANCE_READ = "risk.vigilance.read"
}
