package com.ixriza.im.chat.net

import retrofit2.Retrofit

/**
 * The name BasicHttpServiceRepository calls for NetworkHandler's retrofit (a function of that name
 * in NetworkHandler.kt would clash with the property's getter).
 */
fun getRetrofit(): Retrofit = retrofit
