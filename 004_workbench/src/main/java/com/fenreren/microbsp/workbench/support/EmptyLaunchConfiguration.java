/*
 * An in-memory, read-only launch configuration backed by a map of three String attributes filled
 * in the constructor. Only the boolean and String getters, hasAttribute and getAttributes consult
 * that map; the List, Set and Map getters return their defaults. The other operations report a
 * configuration that does not exist, is not local and is not a working copy, returning null or
 * false, or they throw CoreException.
 */
package com.fenreren.microbsp.workbench.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;

public class EmptyLaunchConfiguration implements ILaunchConfiguration {

	/**
	 * Written only by the constructor; getAttributes returns this same map object, so entries put
	 * through it are seen by the getters.
	 */
	final private Map<String, Object> launchProperties;

	public EmptyLaunchConfiguration() {
		launchProperties = new HashMap<String, Object>();
		launchProperties
				.put("com.fenreren.microej.workbench.stdMicroEJLaunchConfigurationConfigurationScript", "Default");
		launchProperties
				.put("com.fenreren.microej.workbench.stdMicroEJLaunchConfigurationConfigurationScriptBoard",
						"Build &amp; Deploy");
		launchProperties.put("org.eclipse.jdt.launching.PROJECT_ATTR", "MyProject");
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean contentsEqual(ILaunchConfiguration configuration) {
		// Returns false for any argument, including this object itself.
		return false;
	}

	@Override
	public ILaunchConfigurationWorkingCopy copy(String name) throws CoreException {
		// CoreException(null) carries no status; this class throws it for each operation it does
		// not model, such as copying, deleting, launching or migrating.
		throw new CoreException(null);
	}

	@Override
	public void delete() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException {
		// Absent keys yield defaultValue; a present value is cast and unboxed, so it must be a
		// Boolean.
		Object attr = launchProperties.get(attributeName);
		if (attr != null) {
			return ((Boolean) attr);
		} else {
			return defaultValue;
		}
	}

	@Override
	public int getAttribute(String attributeName, int defaultValue) throws CoreException {
		// Unlike the other typed getters, this one throws even when the key is absent.
		throw new CoreException(null);
	}

	/**
	 * The List, Set and Map getters ignore the map and always return the default; the constructor
	 * sets no such attribute.
	 */
	@Override
	public List<String> getAttribute(String attributeName, List<String> defaultValue)
			throws CoreException {
		return defaultValue;
	}

	@Override
	public Set<String> getAttribute(String attributeName, Set<String> defaultValue)
			throws CoreException {
		return defaultValue;
	}

	@Override
	public Map<String, String> getAttribute(String attributeName, Map<String, String> defaultValue)
			throws CoreException {
		return defaultValue;
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) throws CoreException {
		Object attr = launchProperties.get(attributeName);
		if (attr != null) {
			// For example the PROJECT_ATTR key returns MyProject; a key not in the map returns
			// defaultValue, even when that is null.
			return (String) attr;
		} else {
			return defaultValue;
		}
	}

	@Override
	public Map<String, Object> getAttributes() throws CoreException {
		// The whole backing map, so callers see the same three entries the String getter reads.
		return launchProperties;
	}

	@Override
	public String getCategory() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public IFile getFile() {
		return null;
	}

	@Override
	public IPath getLocation() {
		return null;
	}

	@Override
	public IResource[] getMappedResources() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public String getMemento() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public String getName() {
		// The fully qualified class name, identical for every instance.
		return EmptyLaunchConfiguration.class.getName();
	}

	@Override
	public Set<String> getModes() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public ILaunchDelegate getPreferredDelegate(Set<String> modes) throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public ILaunchConfigurationType getType() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public ILaunchConfigurationWorkingCopy getWorkingCopy() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public boolean hasAttribute(String attributeName) throws CoreException {
		// True for the three constructor keys, whose values the String getter returns.
		return launchProperties.containsKey(attributeName);
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isMigrationCandidate() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean isWorkingCopy() {
		return false;
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor) throws CoreException {
		// Every launch overload throws, so this configuration can only be read, never run.
		throw new CoreException(null);
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor, boolean build) throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor, boolean build, boolean register) throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public void migrate() throws CoreException {
		throw new CoreException(null);
	}

	@Override
	public boolean supportsMode(String mode) throws CoreException {
		throw new CoreException(null);
	}
}
