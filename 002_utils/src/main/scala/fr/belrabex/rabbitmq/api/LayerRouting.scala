/*
 * Names, as string constants, the routing keys of the layer and theme messages, so that code
 * sending a message and code receiving it can refer to the same key. The constants are kept in
 * order of their names.
 */
package fr.belrabex.rabbitmq.api

/**
 * Routing keys of the Layer messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object LayerRouting {
  val LAYERS_BY_THEME_READ = "layers.by.theme.read"
  val LAYER_ALL_READ = "layer.all.read"
  val LAYER_AUTHORIZATION_READ = "layer.authorization.read"
  val LAYER_ID_READ = "layer.id.read"
  val LAYER_KML_EXPORT = "layer.kml.export"
  val LAYER_NAME_READ = "layer.name.read"
  val LAYER_READ = "layer.read"
  val LAYER_THEME_ALL_READ = "layer.theme.all.read"
  val LAYER_THEME_BY_THEME_READ = "layer.theme.by.theme.read"
  val LAYER_THEME_ID_ALL_READ = "layer.theme.id.all.read"
  val LAYER_THEME_READ = "layer.theme.read"
  val LAYER_TYPE_READ = "layer.type.read"
  val LAYER_URL_READ = "layer.url.read"
  /**
   * The theme keys begin with the word theme rather than layer, though they are kept in this
   * object.
   */
  val THEME_ALL_READ = "theme.all.read"
  val THEME_AUTHORIZATION_ALL_READ = "theme.authorization.all.read"
  val THEME_AUTHORIZATION_READ = "theme.authorization.read"
  val THEME_CREATE = "theme.create"
  val THEME_DELETE = "theme.delete"
  val THEME_READ = "theme.read"
  val THEME_UPDATE = "theme.update"
}
