/*
 * Moves IM events from any thread to handlers on the main thread. dispatchEvent hands each event
 * to one producer thread, which puts it into a queue of at most 10 events. A single looping
 * consumer takes events out and launches each one on Dispatchers.Main. There, the handler mapped
 * to the event's exact class runs, or DefaultHandler runs if no class matches.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.chat.event.handler.ConnectionStatusEventHandler
import com.ixriza.im.chat.event.handler.ConversationChangedEventHandler
import com.ixriza.im.chat.event.handler.DefaultHandler
import com.ixriza.im.chat.event.handler.ImEventHandler
import com.ixriza.im.chat.event.handler.MessageEventHandler
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.util.getIMScope
import com.ixriza.sdk.core.util.ThreadPool
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object EventDispatcher {
    private val handlerMap = mapOf<Class<out ImEvent>, ImEventHandler>(
        ConnectionStatusEvent::class.java to ConnectionStatusEventHandler.instance(),
        ConversationChangedEvent::class.java to ConversationChangedEventHandler.instance(),
        MessageEvent::class.java to MessageEventHandler.instance()
    )

    /**
     * When the queue holds 10 events, put() waits, so the producer thread blocks while the caller
     * of dispatchEvent returns at once.
     */
    private val eventQueue = LinkedBlockingQueue<ImEvent>(10)
    private val consumerThreadPool = ThreadPool.newFixedThreadPool("ImEventConsumer",10)
    /**
     * One producer thread, so events enter the queue in the order dispatchEvent was called.
     */
    private val producerThreadPool = ThreadPool.newFixedThreadPool("ImEventProducer",1)

    init {
        // Runs on first access to the object, so the consumer loop is waiting before the first
        // event can be queued.
        startEventHandler()
    }

    private fun startEventHandler() {
        // Only one task is submitted, so a single pool thread takes events in queue order; the
        // loop has no exit.
        consumerThreadPool.execute {
            while (true) {
                val event: ImEvent = eventQueue.take()
                IMLogUtil.xlogD("dispatchEvent eventQueue ${eventQueue.size}")
                // Handlers run on the main thread, so the state each handler keeps is not touched
                // by two events at once.
                getIMScope().launch(Dispatchers.Main) {
                    IMLogUtil.xlogD("dispatchEvent in ${Thread.currentThread().name}")
                    (getHandler(event.javaClass) ?: DefaultHandler.instance()).handle(event)
                }
            }
        }
    }

    private fun getHandler(cls: Class<out ImEvent>): ImEventHandler? {
        // The lookup uses the exact runtime class, so a subclass of a mapped event type gets
        // DefaultHandler.
        return handlerMap[cls]
    }

    fun dispatchEvent(event: ImEvent) {
        producerThreadPool.execute {
            eventQueue.put(event)
        }
    }
}
