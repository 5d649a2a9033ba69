/*
 * Single-method callback whose implementation fetches the next page.
 */
package com.talririo.smartcall.listener;

/**
 * Asked for the next page when a list reaches its last row.
 */
public interface LoadmoreCallback {

    void loadmore();
}
