// COMPILE STUB: owned by a10
package com.fenreren.graphics.image.converter;

public interface FormatConverter {

	int fromARGB(int argb);

	int toARGB(int pixel);
}
