package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the Export messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object ExportRouting {
  val EXPORT_AEP_FILE = "export.aep.file"
  val EXPORT_MODEL_FILE = "export.model.file"
  val EXPORT_MODEL_FILE_RESEARCH = "export.model.file.research"
  val GET_ALL_MODELS_IN_ENVIRONMENT = "get.all.models.in.environment"
  val GET_TYPE_MODELS_IN_ENVIRONMENT = "get.type.models.in.environment"
}
