/*
 * Opens the doorbell call screen already answered: it hides the call layout, shows the active one,
 * drops any pending message 2 and starts the call at once, so onCallReady does nothing here.
 */
package com.talririo.smartcall.Doorbell;

import android.os.Bundle;
import android.view.View;

public class ActiveCallActivity extends DoorBellCalledActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callLayout.setVisibility(View.GONE);
        activeLayout.setVisibility(View.VISIBLE);
        messageHandler.removeMessages(2);
        startCall();
    }

    @Override
    protected void onCallReady() {
        // doNothing
    }
}
