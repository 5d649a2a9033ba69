/*
 * Callback interface with one method, isResume, taking and returning nothing.
 */
package com.talririo.smartcall.listener;

public interface ActivityIsResume {
    void isResume();
}
