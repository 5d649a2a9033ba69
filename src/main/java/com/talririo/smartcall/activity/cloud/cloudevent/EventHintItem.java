/*
 * ObjectBox entity holding only an assignable id, so the caller chooses each stored row's key.
 */
package com.talririo.smartcall.activity.cloud.cloudevent;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class EventHintItem {

    @Id(assignable = true)
    public Long eventHintId;

    public EventHintItem(){

    }
}
