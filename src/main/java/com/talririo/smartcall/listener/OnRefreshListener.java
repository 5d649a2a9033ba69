/*
 * Single-method callback that restarts a list from its first page.
 */
package com.talririo.smartcall.listener;

/**
 * Asked to reload a list from its start.
 */
public interface OnRefreshListener {

    void onRefresh();
}
