package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the ApplicationStatistic messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object ApplicationStatisticRouting {
  val STATISTIC_CMS_ALL_READ = "statistic.cms.all.read"
  val STATISTIC_CMS_READ = "statistic.cms.read"
  val STATISTIC_STATION_ALL_READ = "statistic.station.all.read"
  val STATISTIC_STATION_READ = "statistic.station.read"
  val STATISTIC_USAGE_ALL_READ = "statistic.usage.all.read"
  val STATISTIC_USAGE_CREATE = "statistic.usage.create"
  val STATISTIC_USAGE_READ = "statistic.usage.read"
  val STATISTIC_USER_ALL_READ = "statistic.user.all.read"
  val STATISTIC_USER_CREATE = "statistic.user.create"
  val STATISTIC_USER_READ = "statistic.user.read"
}
