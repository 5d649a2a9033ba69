/*
 * ObjectBox entity that stores one hint setting as a key and value string pair under an id chosen
 * by the app.
 */
package com.talririo.smartcall.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A key/value record about a hint (entity id 4). The id is assigned by the caller, and ObjectBox
 * builds objects through the all-properties constructor.
 */
@Entity
public class HintEventBox {
    @Id(assignable = true)
    public Long id;
    public String key;
    public String value;

    /**
     * Parameter order and types match the properties, as ObjectBox requires.
     */
    public HintEventBox(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}
