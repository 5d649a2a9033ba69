package com.talririo.ad

//code,msg,datas
data class AdList(val code: Int, val msg: String, val datas: List<AdInfo>)
