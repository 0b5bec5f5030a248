package com.symezo.app.ledscreen.models.brush

/**
 * A plain stroke; ArtBoardActivity gives it the background colour, so it paints over the drawing.
 */
class EraserBrush : NormalBrush()
