// Stand-in for the colour picker library the app calls (package com.flask.colorpicker): hears
// each colour the user taps in the dialog of ColorPickerDialogBuilder.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
