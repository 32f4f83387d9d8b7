package com.ixriza.im.chat.event

/**
 * An event for the EventDispatcher; its class picks the handler, params is what it carries.
 */
abstract class ImEvent(val params: Any?)
