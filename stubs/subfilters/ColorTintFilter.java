// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// blends each pixel towards the colour (red, green, blue, each 0 to 1) by depth / 255.
package subfilters;

import android.graphics.Color;

public class ColorTintFilter implements SubFilter {

    private final float weight;
    private final float red, green, blue;

    public ColorTintFilter(int depth, float red, float green, float blue) {
        this.weight = depth / 255f;
        this.red = red * 255;
        this.green = green * 255;
        this.blue = blue * 255;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    BrightnessFilter.clamp(Color.red(p) + (red - Color.red(p)) * weight),
                    BrightnessFilter.clamp(Color.green(p) + (green - Color.green(p)) * weight),
                    BrightnessFilter.clamp(Color.blue(p) + (blue - Color.blue(p)) * weight));
        }
    }
}
