/*
 * Builds URL class loaders over a user path list plus a tools jar from the plugin bundle, caching
 * each loader by its path string, and creates the datasheet generator through one of them. An
 * entry that cannot be turned into a URL, or a missing jar, makes getNewInstance return null
 * without caching anything. The same entries serve as the directories that findLibrary searches
 * for native libraries.
 */
package com.fenreren.microbsp.workbench.gen.jpfExtension;

import com.fenreren.microbsp.workbench.Activator;
import com.fenreren.microej.tools.PluginToolBox;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class OOClassLoader extends URLClassLoader {
	/**
	 * the jar, resolved from the plugin bundle, that is appended to the loader's class path. 
	 */
	public static final String OORuntimeToolsJar = "jpfExtensionToODTGenerator.jar"; //$NON-NLS-1$

	/**
	 * Keyed by the exact path string only, so a repeat call with the same string returns the first
	 * loader, whatever parent it passes.
	 */
	private static Hashtable<String, OOClassLoader> instances = new Hashtable<String, OOClassLoader>();

	public static OOClassLoader getNewInstance(String ooClasspath, ClassLoader parent) {
		String uniqueKey = ooClasspath;
		OOClassLoader existing;
		if ((existing=instances.get(uniqueKey))!=null) {
			return existing;
		}
		// With ':' as separator, "a.jar::lib" gives three entries; the empty middle one is
		// skipped, leaving two URLs and two native paths.
		String[] paths = ooClasspath.split(File.pathSeparator);
		int nbPaths = paths.length;
		Collection<URL> urlsVect = new ArrayList<URL>();
		Collection<File> filesVect = new ArrayList<File>();
		for (int i=-1; ++i<nbPaths;) {
			String path = paths[i].trim();
			if (path.length()==0) // skip empty paths
				continue;
			File file = new File(path);
			URL url = getURL(file);
			if (url==null)
				return null;
			urlsVect.add(url);
			filesVect.add(file);
		}
		URL ooTools = getURL(PluginToolBox.getBundleFile(Activator.getDefault(), OORuntimeToolsJar));
		if (ooTools==null) {
			Activator.log(OORuntimeToolsJar);
			return null;
		}
		// Added last, so the user entries are searched before it; it is not added to the native
		// paths.
		urlsVect.add(ooTools);
		URL[] urls = new URL[urlsVect.size()];
		urlsVect.toArray(urls);
		File[] nativePaths = new File[filesVect.size()];
		filesVect.toArray(nativePaths);
		OOClassLoader loader = new OOClassLoader(urls, nativePaths, parent);
		instances.put(uniqueKey, loader);
		return loader;
	}

	private static URL getURL(File file) {
		try {
			return file.toURI().toURL();
		} catch (Throwable e) {
			return null;
		}
	}

	private File[] ooNativePaths;
	/**
	 * @param ooPaths the paths where to search classes. 
	 * @param ooNativePaths the paths where to search native library.
	 * @param parent the class loader to use as parent. 
	 */
	private OOClassLoader(URL[] ooPaths, File[] ooNativePaths, ClassLoader parent) {
		super(ooPaths, parent);
		this.ooNativePaths = ooNativePaths;
	}

	@Override
	protected String findLibrary(String libname) {
		if (ooNativePaths==null)
			return null;
		int nbNativePaths = ooNativePaths.length;
		for (int i=-1; ++i<nbNativePaths;) {
			File nativePath = ooNativePaths[i];
			// For example, "foo" maps to "libfoo.so" on Linux. The first directory in path order
			// that holds the file wins, and null lets the JVM fall back to its default library
			// search.
			File file = new File(nativePath, System.mapLibraryName(libname));
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	static public JPFDatasheetGeneratorAPI newDatasheetGeneratorInstance(OOClassLoader loader) {
		try {
			return (JPFDatasheetGeneratorAPI) 
				Class.forName("com.fenreren.microbsp.workbench.gen.JPFDatasheetGenerator", true, loader).newInstance(); //$NON-NLS-1$
		} catch (Throwable t) {
			Activator.log(t);
			return null;
		}
	}
}
