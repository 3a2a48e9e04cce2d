package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the IntegrationEngine messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object IntegrationEngineRouting {
  val INTEGRATION_EDILABO_RPC = "integration.edilabo.rpc"
}
