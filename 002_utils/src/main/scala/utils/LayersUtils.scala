/*
 * Builds a fixed, in-memory catalogue of map layers and links each layer to a theme. The three
 * LayerType values give layers their type code through the code field. Each Layer is built from an
 * integer id, a French label, that code, a service endpoint and an optional layer name. LAYERS
 * gathers all 35 declared layers, whose ids run from 0 to 34 with none repeated, and LAYERS_LINKS
 * ties layer ids to the theme IDs declared above it, each with a rank. Object vals initialise top
 * to bottom, so each list must stay below every constant it references, or it would read null.
 */
package utils

import domain.{Layer, LayerTheme, LayerType}

/**
 * Every member is a val, so the whole catalogue is built once, on first access to LayersUtils.
 */
object LayersUtils {

  /**
   * Layers store WMS.code rather than the LayerType itself, so a layer connects back to its type
   * only through that code value.
   */
  val WMS = LayerType(0, "WMS", "Web Map Service")
  /**
   * Only EPCI uses KML.code, and its endpoint names a single .kml file rather than a query URL
   * ending in '?'.
   */
  val KML = LayerType(1, "KML", "Keyhole Markup Language")
  val WFS = LayerType(2, "WFS", "Web Feature Service")
  
  
  
  /*** GEORISQUES ***/
  
  val REM_NAPPE = Layer(0, "Zones sensibles aux remontées de nappes", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE"))
  /**
   * Shares its endpoint with REM_NAPPE and differs only in id, label and layer name; several
   * groups below reuse one endpoint the same way.
   */
  val REM_NAPPE_FIABILITE = Layer(1, "Zones sensibles aux remontées de nappes avec prise en compte du niveau de fiabilité", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE_FIAB"))

  /**
   * The layer name holds five comma-separated names in one string, the form WMS accepts for
   * requesting several layers at once.
   */
  val RISQUE_INNONDATION = Layer(17, "Territoires à Risques d\'Inondation (TRI)", WMS.code, "http://carto.sigloire.fr/cgi-bin/mapserv?", Some("n_tri_nant2014_inondable_s_044,n_tri_snaz2014_inondable_s_044,n_tri_aigu2014_carte_inond_s_085,n_tri_noir2015_inondable_s_085,n_tri_ange2013_carte_inond_s_049"))
  
  /**
   * Ids follow no declaration order: C_GAZ, C_HYDROCARBURES and C_PRODUITS_CHIM take 24 to 26
   * here, after 17 above. With 0 to 34 all taken, a new layer's first free id is 35.
   */
  val C_GAZ = Layer(24, "Canalisations de transport de matières dangereuses : Gaz naturel", WMS.code, "http://georisques.gouv.fr/services?", Some("C_GAZ"))
  val C_HYDROCARBURES = Layer(25, "Canalisations de transport de matières dangereuses : Hydrocarbures", WMS.code, "http://georisques.gouv.fr/services?", Some("C_HYDROCARBURES"))
  val C_PRODUITS_CHIM = Layer(26, "Canalisations de transport de matières dangereuses : Produits chimiques", WMS.code, "http://georisques.gouv.fr/services?", Some("C_PRODUITS_CHIM"))
  
  val PPRN_COMMUNE_RISQINOND_APPROUV = Layer(31, "Communes concernées par un PPR Inondation approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRN_COMMUNE_RISQINOND_APPROUV"))
  /**
   * PPRT_COMMUNE_RISQIND_APPROUV and PPRT_COMMUNE_GASPAR are in LAYERS but have no LAYERS_LINKS
   * entry, so no theme is attached to them.
   */
  val PPRT_COMMUNE_RISQIND_APPROUV = Layer(32, "Communes concernées par un PPR Risque industriel approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_RISQIND_APPROUV"))
  val PPRT_COMMUNE_GASPAR = Layer(33, "Communes concernées par un PPR technologiques", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_GASPAR"))

  /*** HYDRO ***/
  
  val ENTITES_O1_NV1 = Layer(2, "Entités hydrogéologiques affleurantes (niveau national)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV1"))
  /**
   * Declared under the hydro heading, but LAYERS_LINKS places it under ADMINISTRATION_THEME_ID at
   * rank 9. The section headings only group declarations, and themes come from the links alone.
   */
  val MASSE_EAU_SOUTERRAINE = Layer(27, "Masse d\"eau souterraine Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("MasseDEauSouterraine"))

  
  /**
   * ENTITES_O1_NV1 to NV3 (ids 2 to 4) share one endpoint but link to three different themes:
   * PIEZOMETER, PC and ADMINISTRATION.
   */
  val ENTITES_O1_NV2 = Layer(3, "Entités hydrogéologiques affleurantes (niveau régional)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV2"))

  val ENTITES_O1_NV3 = Layer(4, "Entité hydrogéologiques affleurantes (niveau local)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV3"))
  
  val PLAN_EAU = Layer(5, "Plan d\'eau", WMS.code, "http://services.sandre.eaufrance.fr/geo/eth_FXX?", Some("PlanEau"))
  
  /**
   * TRON_HYDRO_ENT_VIGICRUE and TER_HYDRO_ENT_VIGICRUE share an endpoint, yet one links to
   * ADMINISTRATION and the other to WATERSUPPLY, both at rank 2.
   */
  val TRON_HYDRO_ENT_VIGICRUE = Layer(6, "Tronçons hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TronHydEntVigiCru"))
  val TER_HYDRO_ENT_VIGICRUE = Layer(7, "Territoires hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TerHydroEntVigiCru"))

  /*** MILIEUX ***/
  
  val HYDRO_ECO_REGION_2 = Layer(8, "Hydroecorégions de niveau 2 (HER-2)", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("Hydroecoregion2"))
  
  /**
   * Shares its endpoint with AAC_FRA; only the layer name selects which data comes back.
   */
  val TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX = Layer(9, "Tronçons élémentaires de masse d\'eau cours d\'eau - 2016", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("TronconElemMasseDEauRiviere_FXX"))
  
  val AAC_FRA = Layer(10, "Aires d\'Alimentation de Captage (AAC)", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("AAC_FRA"))

  /**
   * SAGE, CONTRAT_MILIEU, ZRE and SEG_DPF all use this same endpoint with different layer names.
   */
  val SAGE = Layer(11, "Schémas d\'Aménagement et de Gestion des Eaux (SAGE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("Sage"))

  val CONTRAT_MILIEU = Layer(12, "Contrats de milieu - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ContratMilieu"))

  val ZONE_SENSIBLE_FXX = Layer(13, "Zones sensibles - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zs_FRA?", Some("ZoneSensibleFXX"))

  val ZRE = Layer(14, "Zones de répartition des eaux (ZRE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ZRE"))

  val PGC_FXX = Layer(15, "Périmètre de Gestion Collective (PGC) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/PGC?", Some("PGC_FXX"))
  
  val REGION_BIOGEOGRAPHIQUE = Layer(28, "Régions biogéographique", WMS.code, "http://ws.carmencarto.fr/WMS/119/fxx_ref?", Some("MNHN___INPN___Metropole"))
  
  val RESEAU_ELECTRIQUE = Layer(29, "Réseau éléctrique", WMS.code, "https://carto.atlasante.fr/cgi-bin/mapserv?", Some("MetropoleReseauelectriqueBDTop"))
  
  /**
   * This entry (id 30) is separate from RISQUE_INNONDATION (id 17): it has its own endpoint and
   * links to ADMINISTRATION, while id 17 links to AGRO.
   */
  val TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS = Layer(30, "Territoires à Risques Importants d\"Inondation", WMS.code, "http://ws.carmen.developpement-durable.gouv.fr/WMS/203/communes_tri?", Some("Territoires_a_Risques_Importants_d_Inondation"))
  
  /*** AGRO ***/

  val SEG_DPF = Layer(16, "Segments du Domaine Public Fluvial (DPF) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("SegDPF"))
  
  val SCAN_F_GEOL250 = Layer(18, "Cartes géologiques 1/250 000ième", WMS.code, "http://geoservices.brgm.fr/geologie?", Some("SCAN_F_GEOL250"))

  val IDPR_50M= Layer(19, "Indice de Développement et de Persistance des Réseaux", WMS.code, "http://geoservices.brgm.fr/geologie", Some("IDPR"))
  
  /*** LAND USE ***/
  
  val S2_2016_ALL_FEATURES = Layer(20, "Classification 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures"))
  
  /**
   * The layer name keeps its prefix and colon as part of the stored string; the four land-use
   * layers share that prefix and endpoint.
   */
  val S2_2016_ALL_FEATURES_20M = Layer(21, "Classification 2016 20 m", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures_20m"))
  
  val VALIDITE_2016 = Layer(22, "Validité 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:PixelsValidity_ColorIndexed_S2_2016_AllFeatures"))
  
  /**
   * CONFIANCE_2016 links to PIEZOMETER_THEME_ID at rank 5, while the other three land-use layers
   * take INDUSTRY_THEME_ID ranks 1 to 3.
   */
  val CONFIANCE_2016 = Layer(23, "Confiance 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:Confidence_ColorIndexed_S2_2016_AllFeatures"))
  
  /*** OTHER ***/
  
  val EPCI = Layer(34, "EPCI", KML.code, "https://layers.example/kml/EPCI_2018.kml", Some("EPCI"))
  
  /*** ALL LAYERS ***/
    
  val LAYERS = Seq(
    AAC_FRA, CONTRAT_MILIEU, ENTITES_O1_NV1, ENTITES_O1_NV2, ENTITES_O1_NV3, HYDRO_ECO_REGION_2, PGC_FXX, PLAN_EAU,
    REM_NAPPE, REM_NAPPE_FIABILITE, RISQUE_INNONDATION, SAGE, SCAN_F_GEOL250, SEG_DPF, TER_HYDRO_ENT_VIGICRUE,
    TRON_HYDRO_ENT_VIGICRUE, TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX, ZONE_SENSIBLE_FXX, ZRE, IDPR_50M, S2_2016_ALL_FEATURES,
    S2_2016_ALL_FEATURES_20M, VALIDITE_2016, CONFIANCE_2016, C_GAZ, C_HYDROCARBURES, C_PRODUITS_CHIM, MASSE_EAU_SOUTERRAINE,
    REGION_BIOGEOGRAPHIQUE, RESEAU_ELECTRIQUE, TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS, PPRN_COMMUNE_RISQINOND_APPROUV,
    PPRT_COMMUNE_RISQIND_APPROUV, PPRT_COMMUNE_GASPAR, EPCI
  )
  
  /*** RELATIONS ENTRE LAYER ET LAYER THEME ***/
  
  val PIEZOMETER_THEME_ID: Option[Int] = Some(0)
  /**
   * Theme IDs are wrapped in Some so they can be passed straight as LayerTheme's second argument.
   */
  val HYDROMETER_THEME_ID: Option[Int] = Some(1)
  val METEOROLOGY_THEME_ID: Option[Int] = Some(2)
  val HYDROMORPHOLOGY_THEME_ID: Option[Int] = Some(3)
  val HYDROBIOLOGY_THEME_ID: Option[Int] = Some(4)
  val PC_THEME_ID: Option[Int] = Some(5) // Physico chimie
  val AGRO_THEME_ID: Option[Int] = Some(6)
  val INDUSTRY_THEME_ID: Option[Int] = Some(7)
  val WATERSUPPLY_THEME_ID: Option[Int] = Some(8) // Alimentation en eau potable
  val ADMINISTRATION_THEME_ID: Option[Int] = Some(9)
  val NATURE_LANDSCAPE_THEME_ID: Option[Int] = Some(10) // Milieu naturel et paysages
  val GROUND_BASEMENT_THEME_ID: Option[Int] = Some(11) // Sol et sous-sol
  
  /**
   * Each entry pairs a layer id with a theme ID and a rank, and each layer appears at most once.
   * Within each theme the ranks count up from 1 with no gaps. For example, ADMINISTRATION_THEME_ID
   * runs from ENTITES_O1_NV3 at 1 to PPRN_COMMUNE_RISQINOND_APPROUV at 13, so a new ADMINISTRATION
   * link would take 14.
   */
  val LAYERS_LINKS = Seq(
    LayerTheme(REM_NAPPE.id, PIEZOMETER_THEME_ID, Some(1)),
    LayerTheme(REM_NAPPE_FIABILITE.id, PIEZOMETER_THEME_ID, Some(2)),
    LayerTheme(ENTITES_O1_NV1.id, PIEZOMETER_THEME_ID, Some(3)),
    LayerTheme(ENTITES_O1_NV2.id, PC_THEME_ID, Some(1)),
    LayerTheme(ENTITES_O1_NV3.id, ADMINISTRATION_THEME_ID, Some(1)),
    LayerTheme(PLAN_EAU.id, WATERSUPPLY_THEME_ID, Some(1)),
    LayerTheme(TRON_HYDRO_ENT_VIGICRUE.id, ADMINISTRATION_THEME_ID, Some(2)),
    LayerTheme(TER_HYDRO_ENT_VIGICRUE.id, WATERSUPPLY_THEME_ID, Some(2)),
    LayerTheme(HYDRO_ECO_REGION_2.id, ADMINISTRATION_THEME_ID, Some(3)),
    LayerTheme(TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX.id, ADMINISTRATION_THEME_ID, Some(4)),
    LayerTheme(AAC_FRA.id, ADMINISTRATION_THEME_ID, Some(5)),
    LayerTheme(SAGE.id, ADMINISTRATION_THEME_ID, Some(6)),
    LayerTheme(CONTRAT_MILIEU.id, ADMINISTRATION_THEME_ID, Some(7)),
    LayerTheme(ZONE_SENSIBLE_FXX.id, ADMINISTRATION_THEME_ID, Some(8)),
    LayerTheme(ZRE.id, GROUND_BASEMENT_THEME_ID, Some(1)),
    LayerTheme(PGC_FXX.id, PIEZOMETER_THEME_ID, Some(4)),
    LayerTheme(SEG_DPF.id, AGRO_THEME_ID, Some(1)),
    LayerTheme(RISQUE_INNONDATION.id, AGRO_THEME_ID, Some(2)),
    LayerTheme(SCAN_F_GEOL250.id, AGRO_THEME_ID, Some(3)),
    LayerTheme(IDPR_50M.id, AGRO_THEME_ID, Some(4)),
    LayerTheme(S2_2016_ALL_FEATURES.id, INDUSTRY_THEME_ID, Some(1)),
    LayerTheme(S2_2016_ALL_FEATURES_20M.id, INDUSTRY_THEME_ID, Some(2)),
    LayerTheme(VALIDITE_2016.id, INDUSTRY_THEME_ID, Some(3)),
    LayerTheme(CONFIANCE_2016.id, PIEZOMETER_THEME_ID, Some(5)),
    LayerTheme(C_GAZ.id, PC_THEME_ID, Some(2)),
    LayerTheme(C_HYDROCARBURES.id, METEOROLOGY_THEME_ID, Some(1)),
    LayerTheme(C_PRODUITS_CHIM.id, INDUSTRY_THEME_ID, Some(4)),
    LayerTheme(MASSE_EAU_SOUTERRAINE.id, ADMINISTRATION_THEME_ID, Some(9)),
    LayerTheme(REGION_BIOGEOGRAPHIQUE.id, ADMINISTRATION_THEME_ID, Some(10)),
    LayerTheme(RESEAU_ELECTRIQUE.id, ADMINISTRATION_THEME_ID, Some(11)),
    LayerTheme(TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS.id, ADMINISTRATION_THEME_ID, Some(12)),
    LayerTheme(PPRN_COMMUNE_RISQINOND_APPROUV.id, ADMINISTRATION_THEME_ID, Some(13))
  )

}
