package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the DistributionUnit messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object DistributionUnitRouting {
  val SECTOR_ALL_READ = "sector.all.read"
  val SECTOR_QUALITOMETER_ALL_READ = "sector.qualitometer.all.read"
  val SECTOR_READ = "sector.read"
}
