package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Mail messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object MailRouting {
  val MAIL_ADMIN_SEND = "mail.admin.send"
  val MAIL_SUPPORT_SEND = "mail.support.send"
}
