package fr.belrabex.rabbitmq.api

/**
 * Error log of the applications: writes the message, and the exception's stack trace when there is
 * one, on the standard error stream.
 */
object LogUtil {

  /**
   * @param conf      the application's settings (ConfUtil.getConf() in the gateway)
   * @param message   the message to log
   * @param exception the exception that caused the error, if any
   */
  def error(conf: java.util.Map[String, String], message: String, exception: Option[Throwable]): Unit = {
    System.err.println(s"ERROR $message")
    exception.foreach(_.printStackTrace())
  }
}
