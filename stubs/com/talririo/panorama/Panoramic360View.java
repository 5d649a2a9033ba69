// Stand-in for the vendor panorama renderer (com.talririo.panorama, a native GL library), which no registry here serves.
package com.talririo.panorama;

import android.content.Context;

/**
 * The round (fisheye) panorama view.
 */
public class Panoramic360View extends CommonPanoramicView {

    public Panoramic360View(Context context) {
        super(context);
    }
}
