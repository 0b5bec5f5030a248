/*
 * Declares an empty class with no fields, constructor arguments or methods.
 */
package com.symezo.app.ledscreen.events

class ActiveSuccessEvent
