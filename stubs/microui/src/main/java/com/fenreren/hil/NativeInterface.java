// Stand-in for the HIL engine's link to the VM: resources and the content of VM arrays.
package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The VM's side as the natives see it. Host and VM share one JVM here, so a VM array and its host copy are the
 * same array: refreshing or flushing its content has nothing to copy, and no array is immortal.
 */
public class NativeInterface {

	/**
	 * System property naming the folder resources are read from before the classpath.
	 */
	public static final String RESOURCES_PROPERTY = "com.fenreren.hil.resources";

	/**
	 * @param path the resource path, with or without a leading '/'
	 * @return the resource's bytes, from the folder named by {@link #RESOURCES_PROPERTY} or else the classpath,
	 *         or null when it is in neither
	 */
	public byte[] getResourceContent(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		try {
			String folder = System.getProperty(RESOURCES_PROPERTY);
			if (folder != null) {
				Path file = Paths.get(folder, name);
				if (Files.isRegularFile(file)) {
					return Files.readAllBytes(file);
				}
			}
			try (InputStream in = NativeInterface.class.getClassLoader().getResourceAsStream(name)) {
				return in == null ? null : in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public boolean isImmortal(Object array) {
		return false;
	}

	public void refreshContent(byte[] array, int offset, int length) {
	}

	public void refreshContent(char[] array, int offset, int length) {
	}

	public void refreshContent(int[] array) {
	}

	public void refreshImmortalContent(byte[] array, int offset, int length) {
	}

	public void refreshImmortalContent(char[] array, int offset, int length) {
	}

	public void refreshImmortalContent(int[] array) {
	}

	public void flushContent(byte[] array) {
	}

	public void flushContent(int[] array) {
	}

	public void flushImmortalContent(byte[] array) {
	}

	public void flushImmortalContent(int[] array) {
	}
}
