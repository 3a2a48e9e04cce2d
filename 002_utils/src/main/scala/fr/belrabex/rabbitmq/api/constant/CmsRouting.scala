/*
 * Holds, as string constants, the routing keys of the CMS messages, kept in order of their
 * constant names, so that senders and receivers using these constants agree on each key.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Cms messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object CmsRouting {
  val CMS_ALL_READ = "cms.all.read"
  val CMS_BOOKMARK_CREATE = "cms.bookmark.create"
  val CMS_BOOKMARK_DELETE = "cms.bookmark.delete"
  val CMS_BOOKMARK_READ = "cms.bookmark.read"
  val CMS_CATEGORY_ALL_READ = "cms.category.all.read"
  val CMS_CATEGORY_CREATE = "cms.category.create"
  val CMS_CATEGORY_DELETE = "cms.category.delete"
  val CMS_CATEGORY_READ = "cms.category.read"
  val CMS_CATEGORY_UPDATE = "cms.category.update"
  val CMS_CREATE = "cms.create"
  val CMS_DELETE = "cms.delete"
  val CMS_FACEBOOK_POST = "cms.facebook.post"
  /**
   * idcategory is a single word here, so cms.idcategory.read has three dot-separated words, while
   * cms.category.read has three as well but a different second word.
   */
  val CMS_IDCATEGORY_READ = "cms.idcategory.read"
  val CMS_MAIL_POST = "cms.mail.post"
  val CMS_READ = "cms.read"
  val CMS_SCHEDULER_ALL_READ = "cms.scheduler.all.read"
  val CMS_SCHEDULER_LAST_READ = "cms.scheduler.last.read"
  val CMS_SCHEDULER_READ = "cms.scheduler.read"
  val CMS_SURVEY_VISIT = "cms.survey.visit"
  val CMS_UPDATE = "cms.update"
  val CMS_WITHOUT_WP_ALL_READ = "cms.without.wp.all.read"
  /**
   * From here to the end, the keys begin with documents or survey rather than cms.
   */
  val DOCUMENTS_STATS_ALL_READ = "documents.stats.all.read"
  val DOCUMENTS_STATS_CREATE = "documents.stats.create"
  val DOCUMENTS_STATS_LOGIN_READ = "documents.stats.login.read"
  val DOCUMENTS_STATS_MODULE_READ = "documents.stats.module.read"
  val SURVEY_ANSWER_UPDATE = "survey.answer.update"
  val SURVEY_INSTALLATION_READ = "survey.installation.read"
  val SURVEY_READ = "survey.read"
}
