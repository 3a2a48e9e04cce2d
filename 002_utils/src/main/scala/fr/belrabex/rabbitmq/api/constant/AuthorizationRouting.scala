package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Authorization messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object AuthorizationRouting {
  val AUTHORIZATION_SQL_EXEC = "authorization.sql.exec"
  val AUTHORIZATION_SQL_GET = "authorization.sql.get"
  val AUTHORIZATION_SQL_SELECT = "authorization.sql.select"
  val AUTHORIZATION_SQL_SELECT_LIST = "authorization.sql.select.list"
}
