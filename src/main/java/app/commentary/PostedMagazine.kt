package app.commentary

/** A magazine that a flip was posted to. */
typealias PostedMagazine = MagazineModel
