// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// adds the given amount to each colour channel.
package subfilters;

import android.graphics.Color;

public class BrightnessFilter implements SubFilter {

    private final int brightness;

    public BrightnessFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + brightness),
                    clamp(Color.green(p) + brightness), clamp(Color.blue(p) + brightness));
        }
    }

    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
