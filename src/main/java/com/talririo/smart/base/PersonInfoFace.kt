/*
 * Pairs a face repository's id with its name as mutable fields.
 */
package com.talririo.smart.base

data class PersonInfoFace(var face_repository_id: String = "",
                          var face_repository_name: String = "")
