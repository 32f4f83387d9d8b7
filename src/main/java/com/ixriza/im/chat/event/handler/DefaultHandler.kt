/*
 * A stateless shared fallback: instance() returns one object built when the companion loads, and
 * handle only writes a debug line naming the event's class.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.entry.IMLogUtil

/** For an event class with no handler of its own: it is logged and dropped. */
class DefaultHandler private constructor() : ImEventHandler() {
    override fun handle(event: ImEvent) {
        IMLogUtil.xlogD("no handler for ${event.javaClass.simpleName}")
    }

    companion object {
        private val INSTANCE = DefaultHandler()

        fun instance(): ImEventHandler = INSTANCE
    }
}
