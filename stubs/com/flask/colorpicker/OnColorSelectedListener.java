/*
 * A small replacement for the colour picker library that no registry here serves: a dialog with an
 * editable #AARRGGBB field. Only the members that this app calls.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
