/*
 * View contract that extends BaseView with a single emptyData callback for the no-data case.
 */
package com.talririo.smart.plugin.ui.doorrecord.iview

import com.talririo.smart.base.BaseView

interface DoorRecordView : BaseView {
    fun emptyData()
}
