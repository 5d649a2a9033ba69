/*
 * Adapts a Kotlin lambda to RxJava's Consumer so a subscribe call can pass a handler that never
 * sees null.
 */
package com.talririo.smart.base

import io.reactivex.functions.Consumer

/**
 * Consumer of a server reply: each reply that is not null goes to [block]; a null one (no body)
 * is dropped. The block's Boolean result is not used here.
 */
class DataConsume<T>(private val block: (T) -> Boolean) : Consumer<T?> {
    override fun accept(t: T?) {
        if (t != null) {
            block(t)
        }
    }
}
