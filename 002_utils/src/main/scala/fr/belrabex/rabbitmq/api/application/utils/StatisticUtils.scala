package fr.belrabex.rabbitmq.api.application.utils

/** Builds the messages that record application statistics. */
object StatisticUtils {

  /**
   * The statistic message, as JSON: who did what, in which module, with which value, and when
   * (milliseconds since the epoch). A null field is sent as JSON null.
   */
  def createStatistics(user: String, eventType: String, module: String, value: String): String =
    Seq("login" -> user, "eventType" -> eventType, "module" -> module, "value" -> value)
      .map { case (key, field) => s""""$key":${quote(field)}""" }
      .mkString("{", ",", s""","statisticDate":${System.currentTimeMillis()}}""")

  private def quote(text: String): String =
    if (text == null) "null"
    else text.flatMap {
      case '"' => "\\\""
      case '\\' => "\\\\"
      case c if c < ' ' => f"\\u${c.toInt}%04x"
      case c => c.toString
    }.mkString("\"", "", "\"")
}
