/*
 * Holds a person ID and a person name as two mutable, non-null string properties.
 */
package com.talririo.smart.plugin.data.bean

data class AuthPerson(
    var person_id: String,
    var person_name: String,
)
