/*
 * Walks from the face library to registration on a device picked from a list, then checks the
 * form's two refusals in order. With no picture, saving shows REGISTER_FACE_TIPS. With a picture
 * but no name, it shows LOCATION_NAME_ERROR. The picture reaches the form through the crop screen,
 * whose gallery request is answered directly with a PNG drawn by picture(), so no real gallery app
 * is involved.
 */
package com.talririo.smartcall.activity.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Registering a face on an access controller from the face library: the picture from the gallery through the crop
 * screen, and a name; the form refuses to go without either.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFaceTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aPictureAndANameAreNeeded() throws Exception {
        host = AppHost.startOnMainScreen();
        // Switches to the office scene first, so the device picker offers the device whose cid is
        // checked below.
        Faces.office(host);
        host.tap("home_menu_btn");
        host.tap("face_manager");
        Faces.waitForText(host, "Ann");
        host.tap("register_face");
        Faces.waitForText(host, "Front gate");
        host.tapText("Front gate");
        Faces.waitFor(host, "RegisterFaceActivity");
        // The form receives the chosen device's id as the cid extra.
        assertEquals("347000000001", host.top().getIntent().getStringExtra("cid"));

        host.tap("right_btn");
        assertEquals(host.app.getString(R.string.REGISTER_FACE_TIPS), String.valueOf(ShadowToast.getTextOfLatestToast()));

        host.tap("img_photo");
        Faces.waitFor(host, "SelectPicCropActivity");
        Activity crop = host.top();
        // the gallery hands back the picture picked
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Robolectric delivers the result as if the gallery had returned the file's URI. The crop
        // screen then hands the picture back to the form, where img_select_photo becomes visible.
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        host.settle();
        Faces.waitFor(host, "RegisterFaceActivity");
        assertTrue(host.find("img_select_photo").isShown());

        host.tap("right_btn");
        // The picture is now present, so the refusal moves on to the missing name.
        assertEquals(host.app.getString(R.string.LOCATION_NAME_ERROR), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** A photo in the phone's gallery. */
    private static File picture() throws Exception {
        // A 640 by 480 RGB image, black by default, with one filled oval spanning x 240 to 400 and
        // y 120 to 340, centred across the width (240 + 160 / 2 = 320).
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0AC69));
        g.fillOval(240, 120, 160, 220);
        g.dispose();
        // Written to a temp file so that it can be handed over as a file URI.
        File file = File.createTempFile("gallery", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
