package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.exceptions.IllegalOperationException;

/**
 * A toolkit for Windows-only system calls.
 */
public class WindowsToolkit {

	/**
	 * Reads a registry value through "reg query". Fails where there is no Windows registry.
	 * @param key the registry key, e.g. HKEY_LOCAL_MACHINE\SOFTWARE\...
	 * @param value the name of the value under the key
	 * @return the value's data
	 * @throws IllegalOperationException if the command fails or the value is not found
	 */
	public static String readRegistry(String key, String value) throws IllegalOperationException {
		String output = FileToolkit.executeCommand("reg", "query", key, "/v", value);
		for (String line : output.split("\n")) {
			String[] tokens = line.trim().split("\\s+", 3);
			if (tokens.length == 3 && tokens[0].equals(value) && tokens[1].startsWith("REG_")) {
				return tokens[2];
			}
		}
		throw new IllegalOperationException("Registry value not found: " + key + " " + value);
	}
}
