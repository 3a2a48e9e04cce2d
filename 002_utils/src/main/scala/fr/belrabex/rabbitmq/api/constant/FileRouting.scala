/*
 * Holds, as string constants, the routing keys of the file messages, sorted by constant name.
 * Several keys ending in ftp sit next to a look-alike key without it.
 */
package fr.belrabex.rabbitmq.api.constant

/**
 * Routing keys of the File messages. Each value is the constant's name in lower case, with
 * "_" turned into ".".
 */
object FileRouting {
  val FILE_ALL_READ = "file.all.read"
  val FILE_CARTO_UPLOAD = "file.carto.upload"
  val FILE_DELETE = "file.delete"
  val FILE_DOCUMENTS_OPERATION_ALl_READ = "file.documents.operation.all.read"
  val FILE_DOCUMENTS_OPERATION_READ = "file.documents.operation.read"
  /**
   * file.documents.station.read and the next key, file.document.station.add.ftp, differ in
   * documents against document as well as in their action.
   */
  val FILE_DOCUMENTS_STATION_READ = "file.documents.station.read"
  val FILE_DOCUMENT_STATION_ADD_FTP = "file.document.station.add.ftp"
  val FILE_FTP_REGEX_READ = "file.ftp.regex.read"
  val FILE_MODELS_ADD_FTP = "file.models.add.ftp"
  val FILE_MODELS_READ_FTP = "file.models.read.ftp"
  val FILE_PICTURES_PUBLIC_READ = "file.pictures.public.read"
  val FILE_PICTURES_STATION_READ = "file.pictures.station.read"
  /**
   * Adds the one word ftp to file.pictures.station.read; the two are separate keys.
   */
  val FILE_PICTURES_STATION_READ_FTP = "file.pictures.station.read.ftp"
  val FILE_PICTURE_PUBLIC_ADD_FTP = "file.picture.public.add.ftp"
  val FILE_PICTURE_STATION_ADD_FTP = "file.picture.station.add.ftp"
  val FILE_PROFILE_PICTURE_ADD_FTP = "file.profile.picture.add.ftp"
  val FILE_PROFILE_PICTURE_ALL_READ = "file.profile.picture.all.read"
  val FILE_PROFILE_PICTURE_READ = "file.profile.picture.read"
  val FILE_UPLOAD = "file.upload"
  /**
   * file.upload.ftp differs from file.upload by its last word only.
   */
  val FILE_UPLOAD_FTP = "file.upload.ftp"
}
