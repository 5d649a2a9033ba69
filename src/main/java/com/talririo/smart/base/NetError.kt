/*
 * Turns any Rx error into a status callback: HTTP 408 or 404 gives 408, every other failure gives
 * 556, and the page argument is always null.
 */
package com.talririo.smart.base

import io.reactivex.functions.Consumer
import retrofit2.HttpException

class NetError(var listener: (pageInfo: Nothing?, status: Int) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        if (t is HttpException) {
            // a 404 is reported the same way as a timeout
            when {
                t.code() == 408 -> listener.invoke(null, 408)
                t.code() == 404 -> listener.invoke(null, 408)
                else -> listener.invoke(null, 556)
            }
        } else {
            // Non-HTTP errors are logged only when both message and logger are non-null.
            t?.message?.apply {
                logger?.debug(this)
            }
            listener.invoke(null, 556)
        }
    }
}
