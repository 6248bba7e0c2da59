// Stand-in for the ColorPicker library (JitPack only): hears the colour picked on a ColorGradientView.
package com.github.gzuliyujiang.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(ColorGradientView view, int color);
}
