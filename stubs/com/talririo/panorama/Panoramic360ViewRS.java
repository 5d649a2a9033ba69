// Stand-in for the vendor panorama renderer (com.talririo.panorama, a native GL library), which no registry here serves.
package com.talririo.panorama;

import android.content.Context;

/**
 * The "fish tank" panorama view (RenderScript-based in the vendor library).
 */
public class Panoramic360ViewRS extends CommonPanoramicView {

    public Panoramic360ViewRS(Context context) {
        super(context);
    }
}
