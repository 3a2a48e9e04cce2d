package domain

/** Link of a layer to a theme, with the layer's order within that theme. */
case class LayerTheme(layerId: Int, themeId: Option[Int], order: Option[Int])
