/*
 * Holds one process-wide, nullable AdProvider that callers set and read.
 */
package com.symezo.app.ledscreen.ad

object AdManager {
    var adProvider: AdProvider? = null
}
