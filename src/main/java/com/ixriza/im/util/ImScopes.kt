package com.ixriza.im.util

import kotlinx.coroutines.CoroutineScope

/** The name EventDispatcher calls for IMScope (a function of that name in ImScope.kt would clash with its getter). */
fun getIMScope(): CoroutineScope = IMScope
