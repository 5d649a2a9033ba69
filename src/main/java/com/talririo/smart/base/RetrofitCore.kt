/*
 * Keeps one Retrofit built on the shared OkHttp client, with Gson and RxJava2 adapters, whose base
 * URL comes from stored HOST and PORT or the OEM defaults. service builds API proxies from it, and
 * reset rebuilds it after those settings change.
 */
package com.talririo.smart.base

import android.text.TextUtils
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitCore {

    companion object {
        @Volatile
        private var retrofit: Retrofit? = null

        private fun getOne(): Retrofit {
            if (retrofit == null) {
                synchronized(RetrofitCore::class) {
                    if (retrofit == null) {
                        retrofit = buildRetrofit()
                    }
                }
            }
            return retrofit!!
        }

        fun reset() {
            retrofit = null
            // Rebuilding at once makes later service calls use the new settings; proxies made
            // earlier keep the old instance.
            getOne()
        }

        private fun buildRetrofit(): Retrofit {
            // A null storage gives a null host, which the empty check below replaces with the OEM
            // host.
            var host = storage?.getString("HOST", OEM.getInstance().host)
            if (TextUtils.isEmpty(host)) {
                host = OEM.getInstance().host
            }
            if (!(host!!.startsWith("http") || host.startsWith("https"))) {
                host = "http://$host"
            }
            // The port is always appended, so a stored HOST must not already contain one.
            host += ":" + (storage?.getInt("PORT", OEM.getInstance().port) ?: OEM.getInstance().port)

            val okhttp = OkHttpProvider.okhttp()

            val retrofit = Retrofit
                    .Builder()
                    .baseUrl(host)
                    .client(okhttp)
                    .addConverterFactory(
                            GsonConverterFactory.create(
                                    GsonBuilder()
                                            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'").create()
                            )
                    )
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            return retrofit
        }

        fun <T> service(clazz: Class<T>): T {
            return getOne().create(clazz)
        }
    }


}
