/*
 * Holds, as string constants, the routing keys of the hydrological messages, in order of their
 * constant names. Most keys begin with hydrological.station and then name the part of a station
 * they concern, such as event, threshold or measure, before the action.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Hydrological messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object HydrologicalRouting {
  /**
   * These first five keys are the only ones here whose second word is not station.
   */
  val HYDROLOGICAL_CONTRIBUTOR_ALL_READ = "hydrological.contributor.all.read"
  val HYDROLOGICAL_MEASURES_TYPE_ALL_READ = "hydrological.measures.type.all.read"
  val HYDROLOGICAL_MEASURES_TYPE_UPDATE = "hydrological.measures.type.update"
  val HYDROLOGICAL_SITUATION_ALL_READ = "hydrological.situation.all.read"
  val HYDROLOGICAL_SITUATION_RAW_READ = "hydrological.situation.raw.read"
  val HYDROLOGICAL_STATION_ALL_READ = "hydrological.station.all.read"
  /**
   * by.ids sits between station and the action, so this key has five words against four for
   * hydrological.station.all.read.
   */
  val HYDROLOGICAL_STATION_BY_IDS_READ = "hydrological.station.by.ids.read"
  val HYDROLOGICAL_STATION_CONTACT_UPDATE = "hydrological.station.contact.update"
  val HYDROLOGICAL_STATION_CREATE = "hydrological.station.create"
  val HYDROLOGICAL_STATION_DATA_TYPES_ALL_READ = "hydrological.station.data.types.all.read"
  val HYDROLOGICAL_STATION_DELETE = "hydrological.station.delete"
  /**
   * hydrological.station.events.all.read and the next key, hydrological.station.event.all.read,
   * differ only by the s of events and are two separate keys.
   */
  val HYDROLOGICAL_STATION_EVENTS_ALL_READ = "hydrological.station.events.all.read"
  val HYDROLOGICAL_STATION_EVENT_ALL_READ = "hydrological.station.event.all.read"
  val HYDROLOGICAL_STATION_EVENT_BY_CAMPAIGN_ALL_READ = "hydrological.station.event.by.campaign.all.read"
  val HYDROLOGICAL_STATION_EVENT_CREATE = "hydrological.station.event.create"
  val HYDROLOGICAL_STATION_EVENT_DELETE = "hydrological.station.event.delete"
  val HYDROLOGICAL_STATION_EVENT_READ = "hydrological.station.event.read"
  /**
   * Like the keys ending in to.close and geo.output, this key does not end in read, create, update
   * or delete.
   */
  val HYDROLOGICAL_STATION_EVENT_SEND_BY_MAIL = "hydrological.station.event.send.by.mail"
  val HYDROLOGICAL_STATION_EVENT_TO_CLOSE = "hydrological.station.event.to.close"
  val HYDROLOGICAL_STATION_EVENT_UPDATE = "hydrological.station.event.update"
  val HYDROLOGICAL_STATION_GEO_OUTPUT = "hydrological.station.geo.output"
  val HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ = "hydrological.station.last.observations.all.read"
  val HYDROLOGICAL_STATION_LINKS_UPDATE = "hydrological.station.links.update"
  val HYDROLOGICAL_STATION_LOCALISATION_UPDATE = "hydrological.station.localisation.update"
  val HYDROLOGICAL_STATION_MEASURE_ALL_READ = "hydrological.station.measure.all.read"
  /**
   * Adds the word brute to hydrological.station.measure.all.read, making a separate key.
   */
  val HYDROLOGICAL_STATION_MEASURE_BRUTE_ALL_READ = "hydrological.station.measure.brute.all.read"
  val HYDROLOGICAL_STATION_OBSERVATION_CREATE = "hydrological.station.observation.create"
  val HYDROLOGICAL_STATION_READ = "hydrological.station.read"
  val HYDROLOGICAL_STATION_THRESHOLD_ALL_READ = "hydrological.station.threshold.all.read"
  val HYDROLOGICAL_STATION_THRESHOLD_READ = "hydrological.station.threshold.read"
  val HYDROLOGICAL_STATION_THRESHOLD_UPDATE = "hydrological.station.threshold.update"
  val HYDROLOGICAL_STATION_UPDATE = "hydrological.station.update"
}
