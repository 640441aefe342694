// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// scales each colour channel's distance from mid-grey (128) by the given factor.
package subfilters;

import android.graphics.Color;

public class ContrastFilter implements SubFilter {

    private final float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    BrightnessFilter.clamp((Color.red(p) - 128) * contrast + 128),
                    BrightnessFilter.clamp((Color.green(p) - 128) * contrast + 128),
                    BrightnessFilter.clamp((Color.blue(p) - 128) * contrast + 128));
        }
    }
}
