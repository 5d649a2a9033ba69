/*
 * Results that an ad channel reports to the initSDK consumer.
 */
package com.talririo.ad

enum class InitState{
    None,
    Success,
    Failed

}
