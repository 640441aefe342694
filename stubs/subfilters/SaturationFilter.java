// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// scales each pixel's colourfulness, its channels' distance from its own grey (luma), by the given factor.
package subfilters;

import android.graphics.Color;

public class SaturationFilter implements SubFilter {

    private final float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = Color.argb(Color.alpha(p),
                    BrightnessFilter.clamp(grey + (r - grey) * saturation),
                    BrightnessFilter.clamp(grey + (g - grey) * saturation),
                    BrightnessFilter.clamp(grey + (b - grey) * saturation));
        }
    }
}
