/*
 * Holds a single string value as an event object.
 */
package com.talririo.smartcall.base

class UpdateEvent(val str: String) {
}
