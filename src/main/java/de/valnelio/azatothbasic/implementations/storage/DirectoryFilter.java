/*
 * Shared, stateless file filter that accepts only directories; FileSystemStorage uses it to list
 * container folders.
 */
package de.valnelio.azatothbasic.implementations.storage;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

	private final static DirectoryFilter instance = new DirectoryFilter();

	public static DirectoryFilter getInstance() {
		return instance;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory();
	}
	
}
