/*
 * Subclasses implement handle; DefaultHandler is the catch-all one.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.event.ImEvent

/** Handles one class of ImEvent on the main thread. */
abstract class ImEventHandler {
    abstract fun handle(event: ImEvent)
}
