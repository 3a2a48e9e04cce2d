package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the ApplicationHabilitation messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object ApplicationHabilitationRouting {
  val HABILITATION_ALL_READ = "habilitation.all.read"
}
