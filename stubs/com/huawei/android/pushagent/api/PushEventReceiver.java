// Stand-in for the Huawei Push SDK 2.x receiver base the app extends
// (com.huawei.android.pushagent.api.PushEventReceiver, vendor-only); all work is in PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
