/*
 * Exposes one shared coroutine scope running on a fixed pool of three threads.
 */
package com.ixriza.im.util

import com.ixriza.sdk.core.util.ThreadPool
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

private const val TAG = "IMScope"
private val dispatcher = ThreadPool.newFixedThreadPool(TAG, 3).asCoroutineDispatcher()
/**
 * A plain Job is added, so one failing child cancels it.
 */
val IMScope: CoroutineScope =
    CoroutineScope(CoroutineName("IMCoroutine") + dispatcher)
