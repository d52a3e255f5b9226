/*
 * Holds the mutable public settings for FileSystemStorage, which reads them in its constructor and
 * again during later calls. Both constructors set the same defaults: no caching, no container-name
 * memo, a cache count of 1 and no periodic reset.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.toolkit.FileToolkit;

import java.io.File;

public class FileSystemStorageConfig {
	
	public static final int CACHE_BEHAVIOR_NO_CACHE = 0;
	public static final int CACHE_BEHAVIOR_CACHE_ALL = 1;
	/**
	 * Only this mode evicts caches and keeps cacheAccess in order of use.
	 */
	public static final int CACHE_BEHAVIOR_CACHE_LIMITED = 2;
	
	public File directory;	
	
	public boolean cacheContainerValidity;
	public int cacheBehavior;
	public int cacheContainerCount;
	/**
	 * Also used as each cache's expiry interval; 0 means no refresh thread is started.
	 */
	public long cacheResetSeconds;
	
	public FileSystemStorageConfig(File directory) {
		this.directory = directory;
		
		this.cacheContainerValidity = false;
		this.cacheBehavior = CACHE_BEHAVIOR_NO_CACHE;
		this.cacheContainerCount = 1;
		this.cacheResetSeconds = 0l;
	}
	
	public FileSystemStorageConfig(String directory) {
		this.directory = FileToolkit.getFileByPath(directory);
		
		this.cacheContainerValidity = false;
		this.cacheBehavior = CACHE_BEHAVIOR_NO_CACHE;
		this.cacheContainerCount = 1;
		this.cacheResetSeconds = 0l;
	}
}
