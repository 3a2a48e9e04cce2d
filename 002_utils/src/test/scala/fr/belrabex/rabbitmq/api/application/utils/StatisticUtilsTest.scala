/*
 * Checks that createStatistics escapes quotes, sends a null field as JSON null and ends with a
 * numeric statisticDate.
 */
package fr.belrabex.rabbitmq.api.application.utils

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StatisticUtilsTest {

  @Test
  def messageEscapesTheTextAndSendsMissingValuesAsNull(): Unit = {
    val message = StatisticUtils.createStatistics("al\"ice", "USAGE", "QUALITY", null)
    assertTrue(message.startsWith("""{"login":"al\"ice","eventType":"USAGE","module":"QUALITY","value":null,"statisticDate":"""), message)
    // The date depends on the clock, so only its form is checked.
    assertTrue(message.matches(""".*"statisticDate":\d+}"""), message)
  }
}
