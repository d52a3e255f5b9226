/*
 * Shared, stateless file filter that accepts everything that is not a directory, the inverse of
 * DirectoryFilter.
 */
package de.valnelio.azatothbasic.implementations.storage;

import java.io.File;
import java.io.FileFilter;

public class NonDirectoryFilter implements FileFilter {

	private final static NonDirectoryFilter instance = new NonDirectoryFilter();

	public static NonDirectoryFilter getInstance() {
		return instance;
	}

	@Override
	public boolean accept(File f) {
		return !f.isDirectory();
	}

}
