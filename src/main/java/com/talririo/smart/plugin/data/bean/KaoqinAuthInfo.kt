/*
 * Holds four AuthPerson lists, vip_yes, vip_no, white_yes and white_no, as a BaseResponse; each
 * defaults to empty.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class KaoqinAuthInfo(
    var vip_yes: List<AuthPerson> = ArrayList(),
    var vip_no: List<AuthPerson> = ArrayList(),
    var white_yes: List<AuthPerson> = ArrayList(),
    var white_no: List<AuthPerson> = ArrayList()
) : BaseResponse()
