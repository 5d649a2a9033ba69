/*
 * Drives the remote-control rocker of the camera with cid 170000000001 and reads what the app
 * writes to the camera's DPs on the server. Touch events move a finger from the centre straight
 * up. A drawn frame makes the view settle its direction, and DP 537 must then read 1/15 while held
 * and 0/0 after release. The test then checks the zoom-in button's write to DP 541. Last, a value
 * of 1 reported on DP 539 must show the LENS_CANNOT_TURN toast.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.widget.RockerControllerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RockerTest {

    private static final String LOBBY = "170000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theRockerTurnsTheLensZoomStepsAndAnEndStopIsTold() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(LOBBY);
        LivePlayTest.play(host);
        host.tapText(host.app.getString(R.string.REMOTE_CONTROL));
        RockerControllerView rocker = (RockerControllerView) host.find("rocker_controller");
        // Half the width serves as both x and y of the centre, so the touch point assumes a square
        // view.
        int c = rocker.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c, 0));
        // With a width of 200, c is 100 and y takes 50 and then 0, so the finger ends on the top
        // edge; the next step, -50, ends the loop.
        for (int y = c / 2; y >= 0; y -= c / 2) {
            rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, c, y, 0));
        }
        // a frame of the screen: the rocker works out its sector as it is drawn
        View parent = (View) rocker.getParent();
        // The bitmap is thrown away; only the side effects of drawing matter.
        parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
        // up is the device's direction 1, by the lens step of the model (15)
        assertTrue(host.waitFor(() -> "1/15".equals(shaking()), 5000));
        // The finger lifts at the top edge, and the released rocker must then write direction 0
        // and angle 0.
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, c, 0, 0));
        assertTrue(host.waitFor(() -> "0/0".equals(shaking()), 5000));

        // One tap on plus must write DP 541 with zoom 1.
        host.tap("plus");
        assertTrue(host.waitFor(() -> host.server.dp(LOBBY, 541) != null, 5000));
        assertEquals(1, MsgPackUtils.unpack(host.server.dp(LOBBY, 541), DP.DPCameraFocus.class).zoom);

        // the camera reports that it reached its end stop
        ShadowToast.reset();
        // The camera reports the packed integer 1 on DP 539.
        host.server.reportDp(LOBBY, 539, MsgPackUtils.pack(1));
        String cannotTurn = host.app.getString(R.string.LENS_CANNOT_TURN);
        assertTrue(host.waitFor(() -> cannotTurn.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * direction/angle of the camera's DP 537.
     */
    private String shaking() {
        // Returns null until the app has written DP 537, so equals() in the waits stays false and
        // waitFor keeps polling.
        byte[] value = host.server.dp(LOBBY, 537);
        if (value == null) {
            return null;
        }
        // The lambdas in waitFor cannot throw checked exceptions, so an unpack failure becomes an
        // AssertionError that fails the test.
        try {
            DP.DPCameraShakingMachine m = MsgPackUtils.unpack(value, DP.DPCameraShakingMachine.class);
            return m.direction + "/" + m.angle;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
