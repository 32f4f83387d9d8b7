/*
 * Lazily creates and caches one instance per requested class, so later calls for that class return
 * the same object.
 */
package com.ixriza.im.chat.service

object ServiceManager {
    private val serviceCache = mutableMapOf<Class<*>, Any?>()
    internal fun <T> getService(cls: Class<T>): T? {
        var serviceInstance = serviceCache[cls]

        if (null == serviceInstance) {
            // A failed construction is swallowed and nothing is cached, so the next call tries
            // again.
            try {
                serviceInstance = cls.newInstance()
                serviceCache[cls] = serviceInstance
            } catch (e: Exception) {
            }
        }

        return serviceInstance as? T
    }
}
