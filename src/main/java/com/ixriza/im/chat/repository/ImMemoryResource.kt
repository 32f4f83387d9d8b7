package com.ixriza.im.chat.repository

/**
 * The repository's memory source. Nothing is kept here: the client service's store is in memory.
 */
class ImMemoryResource
