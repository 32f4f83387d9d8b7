package com.ixriza.im.chat.event

/** The long link's status changed; params is the status. */
class ConnectionStatusEvent(status: Int) : ImEvent(status)
