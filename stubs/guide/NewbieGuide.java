// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): shows guide pages one after the other as layers over the anchor view. A guide with
// a label and alwaysShow(false) is shown once per label (kept in the preferences).
package guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import guide.model.GuidePage;

public class NewbieGuide {

    private static final String PREF_NAME = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label = "";
        private View anchor;
        private boolean alwaysShow;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /**
         * Returns nothing in this stub, unlike the library, whose show() returns a Controller that
         * can remove the guide or reset its label.
         */
        public void show() {
            SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            if (!alwaysShow && prefs.getBoolean(label, false)) {
                return;
            }
            prefs.edit().putBoolean(label, true).apply();
            ViewGroup parent = anchor instanceof ViewGroup ? (ViewGroup) anchor
                    : (ViewGroup) activity.getWindow().getDecorView();
            showPage(parent, 0);
        }

        private void showPage(ViewGroup parent, int index) {
            if (index >= pages.size() || activity.isFinishing()) {
                return;
            }
            View[] layer = new View[1];
            layer[0] = pages.get(index).createLayer(activity, () -> {
                parent.removeView(layer[0]);
                showPage(parent, index + 1);
            });
            parent.addView(layer[0], new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
