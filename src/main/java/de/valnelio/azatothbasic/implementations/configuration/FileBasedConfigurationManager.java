package de.valnelio.azatothbasic.implementations.configuration;

import de.valnelio.azatothbasic.configuration.ConfigurationManager;
import de.valnelio.azatothbasic.configuration.PropertyCanNotBeWrittenException;
import de.valnelio.azatothbasic.configuration.PropertyParseException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Writes changes back to the original file. Passed targets are converted to
 * "file". If path is emtpy, will start from the root folder.
 */
public class FileBasedConfigurationManager implements ConfigurationManager {

	private static final String DEFAULT_CONFIG_FOLDER = "config";

	private static Logger log = LoggerFactory.getLogger(FileBasedConfigurationManager.class);

	/**
	 * Holds one Properties object per source. Each is loaded on first access and cached until
	 * update() clears the cache.
	 */
	private Map<String, Properties> properties;

	private String path;

	/**
	 * When true, a load failure is not logged and a write failure is logged at info level. This
	 * lets the manager configure logging without depending on it.
	 */
	private boolean logOnlyInfoLevel;

	public FileBasedConfigurationManager() {
		this(DEFAULT_CONFIG_FOLDER, false);
	}

	/**
	 * 
	 * @param configFolder
	 *            The path to the Config folder
	 */
	public FileBasedConfigurationManager(String configFolder) {
		this(configFolder, false);
	}

	/**
	 * 
	 * @param configFolder
	 *            The path to the Config folder
	 * @param logOnlyInfoLevel
	 *            If true, the manager will not issue error logs (at least not
	 *            for its own functions). Should be set to true if the manager
	 *            is used for logging configuration.
	 */
	public FileBasedConfigurationManager(String configFolder, boolean logOnlyInfoLevel) {
		properties = new HashMap<String, Properties>();
		this.path = configFolder;
		this.logOnlyInfoLevel = logOnlyInfoLevel;
	}

	/**
	 * The check and the lookup run under the lock; loadProperties checks again, so a
	 * source is read at most once between updates. A source whose file could not be read is
	 * not cached: it reads as empty and is read again on the next access.
	 */
	private synchronized Properties getProperties(String source) {
		if (!properties.containsKey(source)) {
			loadProperties(source);
		}

		return properties.getOrDefault(source, new Properties());
	}

	/**
	 * Loads properties from the given source if they have not been loaded
	 * before. A file that exists with content but reads as empty could not be read.
	 */
	private synchronized void loadProperties(String source) {
		if (!properties.containsKey(source)) {
			Properties p = new Properties();

			String file;

			// An empty path resolves the file without a folder, for example source "db" gives
			// "db.properties"; otherwise the default gives "config/db.properties".
			if (path.isEmpty()) {
				file = StringToolkit.implode(source, ".properties");
			} else {
				file = StringToolkit.implode(path, "/", source, ".properties");
			}

			try {
				String fileContent = FileToolkit.readFile(file, "UTF-8");
				if (fileContent.isEmpty() && FileToolkit.getFileByPath(file).length() > 0) {
					throw new IOException("The file could not be read.");
				}
				p.load(new StringReader(fileContent));
			} catch (IOException e) {
				if (!logOnlyInfoLevel) {
					log.error("Property file {} could not be loaded.", file, e);
				}
				return;
			}

			properties.put(source, p);
		}
	}

	/**
	 * Writes current properties back to the according file. A source whose file could not be
	 * read is not written, so the file keeps its keys.
	 * 
	 * @return True if the file could be written, false else
	 */
	private synchronized boolean writeToFile(String source) {
		if (!properties.containsKey(source)) {
			return false;
		}
		Writer writer = null;
		String file;

		if (path.isEmpty()) {
			file = StringToolkit.implode(source, ".properties");
		} else {
			file = StringToolkit.implode(path, "/", source, ".properties");
		}

		try {
			// The whole cached set for the source is stored, not only the changed key.
			// Properties.store drops any comments the file had before.
			Properties p = getProperties(source);
			writer = new StringWriter();
			p.store(writer, "valnelio properties file; source " + source);

			// Ensures the file exists before writing, so a source whose file was missing gets one
			// on its first change.
			FileToolkit.ensureFileExists(file);

			FileToolkit.writeStringToFile(FileToolkit.getFileByPath(file), writer.toString(), false, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			if (logOnlyInfoLevel) {
				log.info("Properties could not be stored to {}.", file, e);
			} else {
				log.warn("Properties could not be stored to {}.", file, e);
			}
			return false;
		} finally {
			try {
				// Closing a StringWriter has no effect; any exception from close is ignored.
				writer.close();
			} catch (Exception e) {
				// do nothing
			}
		}

		return true;
	}

	@Override
	public void setProperty(String name, String value, String target) throws PropertyCanNotBeWrittenException {
		if (name == null) {
			throw new PropertyCanNotBeWrittenException("You need to specify a key.");
		}

		if (value == null) {
			throw new PropertyCanNotBeWrittenException("A property can't be set to null. Try to delete it!");
		}

		Properties p = getProperties(target);

		// The value must go into the cache first because writeToFile serialises the cached set.
		Object previous = p.put(name, value);

		// try to write the new property
		// if that does not work, throw an exception
		if (!writeToFile(target)) {
			// After a failed write the previous value is put back, or the key is removed if it
			// held no value before this call.
			if (previous != null) {
				p.put(name, previous);
			} else {
				p.remove(name);
			}
			// if the properties shall not be stored forever, a revert has to be
			// done as above

			throw new PropertyCanNotBeWrittenException("File write failed!");
		}
	}

	@Override
	public void deleteProperty(String name, String target) throws PropertyCanNotBeWrittenException {
		if (name == null) {
			throw new PropertyCanNotBeWrittenException("You need to specify a key.");
		}

		Properties p = getProperties(target);

		// Keeps the old value so that a failed write can put it back.
		String value = p.getProperty(name);

		p.remove(name);

		// If the writing failed, we'll need to re-add the previous property
		if (!writeToFile(target)) {
			if (value != null) {
				p.put(name, value);
			}

			throw new PropertyCanNotBeWrittenException("File write failed!");
		}
	}

	@Override
	public boolean hasProperty(String name, String target) {
		Properties p = getProperties(target);

		return p.containsKey(name);
	}

	@Override
	public String getProperty(String name, String source) {
		Properties p = getProperties(source);

		return p.getProperty(name);
	}

	@Override
	public synchronized void update() throws PropertyParseException {
		// Drops every cached source, so the next access to each source reads its file again.
		properties.clear();
	}

	@Override
	public Set<String> getAvailableProperties(String source) {
		Properties p = getProperties(source);

		// Only entries whose key and value are both strings are listed.
		return p.stringPropertyNames();
	}
}
