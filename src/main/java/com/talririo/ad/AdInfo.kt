package com.talririo.ad

/**
 *    desc   : 要实现按页找到广告ID 
 */


data class AdInfo(val page: String, val adp: String, val type: Int,val close_button: Boolean)
