package domain

/** A map layer: its id, display name, LayerType code, service url and the layer name asked of the service. */
case class Layer(id: Int, name: String, layerType: Int, url: String, layer: Option[String])
