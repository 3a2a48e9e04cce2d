package domain

/** A kind of map service, referred to by its code. */
case class LayerType(code: Int, name: String, description: String)
