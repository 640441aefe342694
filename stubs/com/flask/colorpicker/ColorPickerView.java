// Stand-in for the colour picker library the app calls (package com.flask.colorpicker): the wheel
// types a caller may name. The swatch dialog of ColorPickerDialogBuilder draws the same colours for each.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        /**
         * The library also offers CIRCLE.
         */
        FLOWER
    }
}
