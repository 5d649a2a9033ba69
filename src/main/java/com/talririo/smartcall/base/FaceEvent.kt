/*
 * Carries an integer type; the companion holds values 1, 3 and 4.
 */
package com.talririo.smartcall.base

class FaceEvent(val type:Int) {
    companion object {
        val VIP = 1


        val BLACKLIST = 3
        val WHITELIST = 4

    }

}
