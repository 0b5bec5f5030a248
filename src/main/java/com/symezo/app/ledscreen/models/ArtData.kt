package com.symezo.app.ledscreen.models

import java.io.Serializable

/**
 * One saved drawing: data is the PNG's path, thumbnail the path of its scaled copy (null until
 * made).
 */
class ArtData : Serializable {
    var id: Int = 0
    var name: String? = null
    var data: String? = null
    var thumbnail: String? = null

    companion object {
        /**
         * The drawing last selected in the list, which the lock screen plays. Kept in memory only.
         */
        private var mCurrentArtData: ArtData? = null

        fun getCurrentArtData() = mCurrentArtData

        fun setCurrentArtData(artData: ArtData?) {
            mCurrentArtData = artData
        }
    }
}
