package com.fenreren.graphics;

/**
 * The reader of an image or font that lives outside the application's resources; the engine hands it to the
 * external loader as it is.
 */
public class ExternalImageSource {
}
