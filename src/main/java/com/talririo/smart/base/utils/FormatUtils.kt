/*
 * Converts between binary digit strings and ints, printing each result.
 */
package com.talririo.smart.base.utils

object FormatUtils {


    private var TAG = "FormatUtils"

    fun byteToInt(str:String):Int{
        // Parses base 2, so "101" gives 5.
        val num = Integer.valueOf(str,2)
        println("${TAG}builder is ${num.toString()}")
        return num
    }

    fun intToByte(value:Int):String{
        val binaryString = Integer.toBinaryString(value)
        // Pads to seven digits, so 5 becomes "0000101"; longer results stay unpadded because
        // 1..count is then empty.
        val count = 7 - binaryString.length
        val stringBuilder = StringBuilder()
        for (i in 1..count){
            stringBuilder.append("0")
        }
        stringBuilder.append(binaryString)
        println("${TAG}builder is ${stringBuilder.toString()}")
        return stringBuilder.toString()
    }
}
