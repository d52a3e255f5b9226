/*
 * Maps string keys to PNG images stored as <key>.png in one directory, keeping the set of known
 * keys in memory and an optional least-recently-used cache of decoded images in front of the disk.
 * Reads go through get, which serves from the cache or loads the file and caches it; put writes
 * the file and caches the value; remove deletes the file and drops the key from both structures.
 * Every public method is synchronized on the instance, so the key set, cache map and order list
 * change together.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * caching image manager, working on files.
 * dont use the same files with different managers or from outside this manager
 * or there will (most likely) be issues with caching and syncing.
 */
public class FileBasedImageCache implements Map<String, BufferedImage> {

	private File directory;
	
	/**
	 * Index of keys with a file on disk; membership, size and emptiness are answered from here,
	 * not from the directory.
	 */
	private Set<String> filenames;

	private int maxCache;
	private Map<String, BufferedImage> cache;
	/**
	 * Cached keys from least (index 0) to most recently used, kept in step with cache; both are
	 * null when caching is off.
	 */
	private List<String> cacheOrder;
	
	public FileBasedImageCache(File directory, int cacheSize) {
		this.directory = directory.getAbsoluteFile();
		FileToolkit.ensureDirExists(this.directory);
		// A cacheSize of zero or less turns caching off, so every get reads from disk.
		if (cacheSize > 0) {
			this.cache = new HashMap<String, BufferedImage>();
			this.cacheOrder = new ArrayList<String>();
			this.maxCache = cacheSize;
		}else {
			this.cache = null;
			this.cacheOrder = null;
			this.maxCache = 0;
		}
		
		this.filenames = new HashSet<String>();
		for (File f : this.getPNGFiles()) {
			String name = f.getName();
			// Strips the last four characters, the ".png" that the filter guarantees in any letter
			// case.
			name = name.substring(0, name.length()-4);
			// A file found as "x.PNG" is rebuilt into the path "x.png", so its name is kept only
			// if that lower-case path is a file.
			if (new File(getPath(name)).isFile()) {
				this.filenames.add(name);
			}
		}
	}
	
	public synchronized void clear() {
		// Iterates a copy because remove deletes from filenames during the loop.
		for (String name : this.getNameCopy()){
			this.remove(name);
		}
	}

	public synchronized boolean containsKey(Object key) {
		return this.filenames.contains(key);
	}

	/**
	 * Loads every image through get to compare, which can read each file and reshuffle the cache.
	 */
	public synchronized boolean containsValue(Object contained) {
		if (contained == null || !(contained instanceof BufferedImage)) {
			return false;
		}
		
		for (String name : this.filenames) {
			if (contained.equals(this.get(name))) {
				return true;
			}
		}
		return false;
	}

	public synchronized Set<Map.Entry<String, BufferedImage>> entrySet() {
		Map<String, BufferedImage> tmp = new HashMap<String, BufferedImage>(this.size());
		for (String name : filenames) {
			tmp.put(name, this.get(name));
		}
		return tmp.entrySet();
	}

	public synchronized BufferedImage get(Object key) {
		BufferedImage result = null;
		if (key instanceof String && this.filenames.contains(key)) {
			String k = (String)key;
			if ((this.cache != null) && (this.cache.containsKey(k))) {
				result = this.cache.get(k);
				// Moves the key to the end of the order list, marking it most recently used.
				this.cacheOrder.remove(k);
				this.cacheOrder.add(k);
			} else {
				result = read(k);
				updateCache(k, result);
			}
		}
		
		return result;
	}
	
	private BufferedImage read(String key) {
		BufferedImage result = ImageToolkit.getImage(getPath(key));
		return result;
	}

	public synchronized boolean isEmpty() {
		return this.filenames.isEmpty();
	}

	public synchronized Set<String> keySet() {
		return new HashSet<String>(this.filenames);
	}

	public synchronized BufferedImage put(String key, BufferedImage value) {
		BufferedImage previous = null;
		if (this.filenames.contains(key)) {
			// The old image is loaded before the file is overwritten so it can be returned.
			previous = this.get(key);
		}

		// A null value writes nothing and leaves the key as it was, but the previous image is
		// still returned.
		if (value != null) {
			String path = getPath(key);
			FileToolkit.ensureDirExists(path);
			FileToolkit.writeImage(path, value, "png");
			updateCache(key, value);
			this.filenames.add(key);
		}
		return previous;
	}

	public synchronized void putAll(Map<? extends String, ? extends BufferedImage> map) {
		for (String key : map.keySet()) {
			this.put(key, map.get(key));
		}
	}

	public synchronized BufferedImage remove(Object key) {
		BufferedImage removed = null;
		if (key != null && this.filenames.contains(key)) {
			String k = (String)key;
			File f = FileToolkit.getFileByPath(getPath(k));
			// Must run before the key leaves filenames, since get returns null for unknown keys.
			removed = this.get(k);
			
			if (f.exists()) {
				f.delete();
			}
			this.filenames.remove(k);
			
			if ((this.cache != null) && (this.cache.containsKey(k))) {
				this.cache.remove(k);
				this.cacheOrder.remove(k);
			}
		}
		return removed;
	}

	public synchronized int size() {
		return this.filenames.size();
	}

	public synchronized Collection<BufferedImage> values() {
		Set<BufferedImage> values = new HashSet<BufferedImage>(this.size());
		for (String key : this.filenames) {
			values.add(this.get(key));
		}
		return values;
	}
	
	/**
	 * Returns an empty array when the directory is missing or listFiles returns null on an I/O
	 * error.
	 */
	private File[] getPNGFiles() {
		if (this.directory.exists()) {
			FileFilter fileFilter = (f) -> { return (f!=null && !f.isDirectory() && f.getName().toLowerCase().endsWith(".png")); };
			
			File[] files = this.directory.listFiles(fileFilter);
			if (files == null) {
				files = new File[0];
			}
			
			return files;
		}else {
			return new File[0];
		}
	}

	private Set<String> getNameCopy() {
		return new HashSet<String>(this.filenames);
	}
	
	private void updateCache(String key, BufferedImage value) {
		if (this.cache != null) {
			this.cache.put(key, value);
			this.cacheOrder.add(key);
			// Evicts the oldest entry once over the limit: with maxCache 2 and order [a, b],
			// adding c gives [a, b, c], then a is dropped from both list and map.
			if (this.cacheOrder.size() > this.maxCache) {
				String toRemove = this.cacheOrder.remove(0);
				this.cache.remove(toRemove);
			}
		}
	}
	
	/**
	 * For directory /img and key "cat" this yields "/img/cat.png".
	 */
	private String getPath(String key) {
		StringBuilder path = new StringBuilder(this.directory.getAbsolutePath());
		path.append(File.separator);
		path.append(key);
		path.append('.');
		path.append("png");
		return path.toString();
	}
}
