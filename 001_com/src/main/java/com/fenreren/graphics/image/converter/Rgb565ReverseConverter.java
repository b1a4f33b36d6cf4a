package com.fenreren.graphics.image.converter;

/**
 * Serves RGB888 (format code 3): the alpha is dropped and reads back opaque, as for the display
 * format.
 */
public class Rgb565ReverseConverter extends Rgb888Converter {
}
