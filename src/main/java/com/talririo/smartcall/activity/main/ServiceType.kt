/*
 * Pairs a drawable resource id with an already-resolved display name string.
 */
package com.talririo.smartcall.activity.main

class ServiceType(var iconRes: Int, var nameRes: String) {
}
