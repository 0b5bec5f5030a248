package com.symezo.app.ledscreen.fragments

import android.support.v4.app.Fragment

/**
 * MainActivity creates it, but no segment shows it.
 */
class FaceFragment : Fragment()
