/*
 * Hands out one shared OkHttp client that logs full request and response bodies, with a 30-second
 * connect timeout and a 20-second read timeout.
 */
package com.talririo.smart.base

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpProvider {
    private var mOkhttpClient: OkHttpClient? = null

    fun okhttp(): OkHttpClient {
        // The outer check skips locking once the client exists; the inner one stops two threads
        // that both saw null from each building a client.
        if (mOkhttpClient == null) {
            synchronized (this) {
                if (mOkhttpClient == null) {
                    val builder = OkHttpClient.Builder()
                    var loggingInterceptor = HttpLoggingInterceptor()
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(loggingInterceptor)
                    builder.connectTimeout(30, TimeUnit.SECONDS)
                    builder.readTimeout(20, TimeUnit.SECONDS)
                    mOkhttpClient = builder.build()
                }
            }
        }
        return mOkhttpClient!!
    }
}
