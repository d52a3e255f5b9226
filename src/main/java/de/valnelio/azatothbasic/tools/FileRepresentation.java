/*
 * Holds a file name together with the file's raw bytes as a serializable value, either read from a
 * File or given directly.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileRepresentation implements Serializable {
	
	private static final long serialVersionUID = 6400829954019961991L;
	
	private static final Logger log = LoggerFactory.getLogger(FileRepresentation.class);

	private String name;
	private byte[] content;
	
	public FileRepresentation(File f) {
		this.name = f.getName();
		try {
			// If reading fails, a warning is logged and content stays null, which toString reports
			// as 0 bytes.
			this.content = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
		} catch (IOException e) {
			log.warn("could not generate file representation for '{}'. Exception:\n", f, e);
		}
	}
	
	/**
	 * Stores the array reference itself; getContent returns that same array, so changes to it show
	 * through.
	 */
	public FileRepresentation(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}
	
	public String getName() {
		return this.name;
	}
	
	public byte[] getContent() {
		return this.content;
	}
	
	public String toString() {
		return StringToolkit.implode("File representation [", this.name, ", ", (this.content == null ? 0 : this.content.length), " bytes]");
	}
}
