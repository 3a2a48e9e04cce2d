/*
 * Holds, as string constants, the routing keys of the production unit messages, in order of their
 * constant names. Every key begins with the two words production and unit, taken from
 * PRODUCTION_UNIT in the constant name.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the ProductionUnit messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object ProductionUnitRouting {
  val PRODUCTION_UNIT_ALL_READ = "production.unit.all.read"
  val PRODUCTION_UNIT_ASSOCIATED_SITE_ALL_READ = "production.unit.associated.site.all.read"
  val PRODUCTION_UNIT_CREATE = "production.unit.create"
  val PRODUCTION_UNIT_DELETE = "production.unit.delete"
  val PRODUCTION_UNIT_EVENT_ALL_READ = "production.unit.event.all.read"
  val PRODUCTION_UNIT_EVENT_CREATE = "production.unit.event.create"
  val PRODUCTION_UNIT_EVENT_DELETE = "production.unit.event.delete"
  val PRODUCTION_UNIT_EVENT_READ = "production.unit.event.read"
  /**
   * The one key here that does not end in read, create, update or delete.
   */
  val PRODUCTION_UNIT_EVENT_SEND_BY_MAIL = "production.unit.event.send.by.mail"
  val PRODUCTION_UNIT_EVENT_UPDATE = "production.unit.event.update"
  val PRODUCTION_UNIT_LINKS_UPDATE = "production.unit.links.update"
  val PRODUCTION_UNIT_READ = "production.unit.read"
  val PRODUCTION_UNIT_SECTOR_READ = "production.unit.sector.read"
  val PRODUCTION_UNIT_UPDATE = "production.unit.update"
}
