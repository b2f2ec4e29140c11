package com.pelbeza.onesutherland.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Picks a colour for a key from a fixed palette, so the same key always gets the same colour.
 * The palette's shades keep white letters readable.
 */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffff8a65, 0xffa1887f,
            0xff90a4ae));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.abs(Objects.hashCode(key) % colors.size()));
    }
}
