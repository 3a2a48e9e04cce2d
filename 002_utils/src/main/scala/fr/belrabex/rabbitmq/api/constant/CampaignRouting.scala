/*
 * Holds, as string constants, the routing keys of the campaign messages, kept in order of their
 * constant names. Every key ends in its action word: read, create, update or delete.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Campaign messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object CampaignRouting {
  val CAMPAIGN_ALL_READ = "campaign.all.read"
  /**
   * campaign.by.station.all.read and campaign.station.all.read are two distinct keys; only the
   * words by and station, in that order, tell them apart.
   */
  val CAMPAIGN_BY_STATION_ALL_READ = "campaign.by.station.all.read"
  val CAMPAIGN_CREATE = "campaign.create"
  val CAMPAIGN_DELETE = "campaign.delete"
  val CAMPAIGN_INSTALLATION_ALL_READ = "campaign.installation.all.read"
  val CAMPAIGN_PARAMETER_CREATE = "campaign.parameter.create"
  val CAMPAIGN_PARAMETER_READ = "campaign.parameter.read"
  val CAMPAIGN_PLANNING_CREATE = "campaign.planning.create"
  val CAMPAIGN_PLANNING_READ = "campaign.planning.read"
  val CAMPAIGN_PROGRESS_ALL_READ = "campaign.progress.all.read"
  val CAMPAIGN_PROGRESS_READ = "campaign.progress.read"
  val CAMPAIGN_READ = "campaign.read"
  val CAMPAIGN_STATION_ALL_READ = "campaign.station.all.read"
  val CAMPAIGN_STATION_CREATE = "campaign.station.create"
  val CAMPAIGN_STATION_DELETE = "campaign.station.delete"
  val CAMPAIGN_STATION_READ = "campaign.station.read"
  val CAMPAIGN_UPDATE = "campaign.update"
  val CAMPAIGN_VISIT_ACTION_ALL_READ = "campaign.visit.action.all.read"
  val CAMPAIGN_VISIT_ALL_READ = "campaign.visit.all.read"
  val CAMPAIGN_VISIT_DELETE = "campaign.visit.delete"
  /**
   * The one key of this object whose first word is edilabo rather than campaign.
   */
  val EDILABO_FILE_ALL_READ = "edilabo.file.all.read"
}
