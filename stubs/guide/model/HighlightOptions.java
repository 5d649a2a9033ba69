// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): what happens around one highlight (drawing, tip layout, tap).
package guide.model;

import android.view.View;

import guide.listener.OnHighlightDrewListener;

public class HighlightOptions {

    OnHighlightDrewListener onHighlightDrewListener;
    RelativeGuide relativeGuide;
    View.OnClickListener onClickListener;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            options.onHighlightDrewListener = listener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
