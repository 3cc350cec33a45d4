package com.mivorio.dev520144.app490533;

import android.graphics.Color;

/**
 * Colour strings of the screens, e.g. "#bebebe".
 */
final class ColorParser {

    /**
     * The colour int; throws IllegalArgumentException for a string that is no colour.
     */
    static int parseColor(String color) {
        // Accepts "#RRGGBB", "#AARRGGBB" and a set of colour names.
        return Color.parseColor(color);
    }
}
