package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.exceptions.IllegalOperationException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.tools.LineBuilder;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

/**
 * This class aggregates static methods that deal with file-functions.
 */
public class FileToolkit {

	public static final String UTF_8 = "UTF-8";
	public static final String UTF_16 = "UTF-16";
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String US_ASCII = "US-ASCII";
	public static final String UTF_16_BE = "UTF-16BE";
	public static final String UTF_16_LE = "UTF-16LE";

	private static String defaultEncoding = FileToolkit.UTF_8;

	private static final Logger log = LoggerFactory.getLogger(FileToolkit.class);

	/**
	 * Generate a child file relating to the given directory (filename not
	 * specified as relative or absolute path)
	 *
	 * @param directory the directory, the file should be in (!)
	 * @param name filename
	 * @return the file object
	 * @throws IOException IOException
	 */
	public static synchronized File getChildFile(File directory, String name) throws IOException {

		// The directory must already exist and be a directory; the name is appended as given, with
		// no check of its own separators.
		if (directory == null || ! directory.exists() || ! directory.isDirectory()) {

			throw new IOException("No legal directory: " + directory);
		}

		String filename = directory.getAbsolutePath() + File.separator + name;

		return new File(filename);
	}

	/**
	 * Create a new file.
	 *
	 * @param f the file that should be tried to be created.
	 * @return true, if the given file now exists.
	 */
	public static synchronized boolean makeNewFile(File f) {

		if (f == null)
			return false;

		// An existing file is deleted first, so its contents are lost; false is returned if that
		// delete fails.
		if (f.exists()) {

			if (! f.delete()) {

				return false;
			}
		}

		boolean worked;

		try {

			worked = f.createNewFile();
		} catch (IOException e) {
			log.warn("File {} could not be created.", e, f);
			worked = false;
		}

		return worked;
	}

	/**
	 * Ensure that the given file exists. If not, generate a new one.
	 *
	 * @param path path of the supposed file
	 */
	public static void ensureFileExists(String path) {

		File f = FileToolkit.getFileByPath(path);

		FileToolkit.ensureFileExists(f);
	}

	/**
	 * Ensure that the given file exists. If not, generate a new one.
	 *
	 * @param file the file to be synced
	 */
	public static synchronized void ensureFileExists(File file) {

		if (! file.exists()) {

			// Parent directories are created first, because createNewFile fails when the parent is
			// missing. Failures are only logged, so callers must check existence themselves.
			if (file.getParent() != null)
				FileToolkit.ensureDirExists(file.getParent());

			try {

				file.createNewFile();
			} catch (IOException e) {

				log.warn("Could not create file {}.\n{}", file, e);
			}
		}
	}

	/**
	 * Ensure that the given directory exists. If not, generate a new one.
	 *
	 * @param dir directory path
	 */
	public static synchronized void ensureDirExists(File dir) {

		// mkdirs on a child path creates every ancestor too. The random child name avoids
		// colliding with a real entry, and the child is empty, so delete removes just it and
		// leaves the directory tree in place.
		String dummyPath = dir.getPath() + File.separator + StringToolkit.generateRandomID() + ".txt";

		File dummyFile = getFileByPath(dummyPath);

		dummyFile.mkdirs();
		dummyFile.delete();
	}

	/**
	 * Ensure that the given directory exists. If not, generate a new one.
	 *
	 * @param path directory path
	 */
	public static synchronized void ensureDirExists(String path) {

		File f = getFileByPath(path);

		if (! f.exists()) {

			f.mkdirs();
		}
	}

	/**
	 * Read the content of a given (text) file.
	 *
	 * @param f the file
	 * @param encoding the encoding to be used
	 * @return the file's content.
	 */
	public static synchronized String readFile(String f, String encoding) {

		InputStream in = null;

		try {

			in = FileToolkit.getFileStream(f);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			// The whole content is buffered in memory in 16 KiB chunks before it is decoded, so no
			// multi-byte character is split across reads.
			byte[] data = new byte[16384];

			int nRead;

			while ((nRead = in.read(data, 0, data.length)) != - 1) {

				buffer.write(data, 0, nRead);
			}

			buffer.flush();

			// An unknown encoding throws UnsupportedEncodingException, an IOException, so it also
			// yields "".
			return new String(buffer.toByteArray(), encoding);

		} catch (IOException e) {

			// Missing, unreadable and empty files all return "", and callers cannot tell them
			// apart.
			return "";
		} finally {

			try {

				if (in != null) {

					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Read the content of the given (text) file by using the default encoding.
	 *
	 * @param path the file path
	 * @return the file's content.
	 */
	public static synchronized String readFile(String path) {

		return FileToolkit.readFile(path, FileToolkit.defaultEncoding);
	}

	/**
	 * Read the content of the given (text) file.
	 *
	 * @param f the file
	 * @param encoding encoding to be used
	 * @return the file's content.
	 */
	public static synchronized String readFile(File f, String encoding) {

		if (f != null) {

			return FileToolkit.readFile(f.getAbsolutePath(), encoding);
		}

		return "";
	}

	/**
	 * Read the content of the given (text) file by using the default encoding.
	 *
	 * @param f the file
	 * @return the file's content.
	 */
	public static synchronized String readFile(File f) {

		return FileToolkit.readFile(f, FileToolkit.defaultEncoding);
	}

	/**
	 * Get an input stream to a given file. Searches the file system first and
	 * the binary bundle, if not found.
	 *
	 * @param path the path to the stream's source
	 * @return an input Stream for the file
	 * @throws IOException IOException (i.e. File not exists)
	 */
	public static synchronized InputStream getFileStream(String path) throws IOException {

		path = path.replace('\\', File.separatorChar);

		File f = new File(path);

		// The file system wins over the classpath when both hold the same path.
		if (f.exists()) {

			return new FileInputStream(f);
		}

		// resource inside jar

		String jarPath = FileToolkit.parseJarPath(path);

		URL url = FileToolkit.class.getResource(jarPath);

		if (url != null)
			return url.openStream();

		throw new IOException(StringToolkit.implode("File ", path, " doesn't exist. Can't generate input stream."));
	}

	/**
	 * Write a string into a given file.
	 *
	 * @param f the file (must be at least a new generated one)
	 * @param s the string that should be written into the file.
	 * @param append true, if the given string should be appended to the already
	 *            existing file's content
	 * @param encoding the encoding
	 * @throws IOException IOException
	 */
	public static synchronized void writeStringToFile(File f, String s, boolean append, String encoding)
		throws IOException {

		// A null string is a no-op and creates no file.
		if (s == null)
			return;

		if (f == null) {

			throw new IOException("No file to write into.");
		}

		// Without append, the file is removed first so that a longer old content cannot survive
		// past the new text.
		if (! append && f.exists()) {

			f.delete();
		}

		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f, append), encoding);

		try {

			writer.write(s);
		} finally {

			try {

				writer.close();
			} catch (Exception e) {

				log.warn("Close of FileWriter for {} failed.", e, f.getAbsolutePath());
			}
		}
	}

	/**
	 * Write a string into a given file. (Uses encoding = default IO Encoding)
	 *
	 * @param f the file (must be at least a new generated one)
	 * @param s the string that should be written into the file.
	 * @param append true, if the given string should be appended to the already
	 *            existing file's content
	 * @throws IOException IOException
	 */
	public static synchronized void writeStringToFile(File f, String s, boolean append) throws IOException {

		FileToolkit.writeStringToFile(f, s, append, FileToolkit.defaultEncoding);
	}

	/**
	 * Write an serializable object into a file.
	 *
	 * @param f the file (must at least a new generated one)
	 * @param object the object that should be written into the file
	 * @throws IOException IOException
	 */
	public static synchronized void writeObjectToFile(Serializable object, File f) throws IOException {

		if (f == null || object == null) {

			return;
		}

		OutputStream file = new FileOutputStream(f);
		OutputStream buffer = new BufferedOutputStream(file);

		// Closing the ObjectOutputStream flushes the buffer and closes the file stream beneath it.
		try (ObjectOutput output = new ObjectOutputStream(buffer);) {
			output.writeObject(object);
		}
	}

	/**
	 * Read an object from a given file.
	 *
	 * @param f file with object content
	 * @return generated object
	 * @throws IOException IOException
	 */
	public static synchronized Object readObjectFromFile(File f) throws IOException {

		// Null comes back both for a null file and for an unknown class in the stream, so a stored
		// null cannot be told apart from either.
		if (f == null) {
			return null;
		}

		InputStream file = new FileInputStream(f);
		InputStream buffer = new BufferedInputStream(file);

		try (InputStream in = buffer; ObjectInput input = new ObjectInputStream(in);) {

			return input.readObject();

		} catch (ClassNotFoundException ex) {
			log.warn("Could not parse data.", ex);
		}
		return null;
	}

	/**
	 * The default encoding is shared across all callers of the overloads that take no encoding.
	 */
	public static synchronized void setDefaultEncoding(String encoding) {

		FileToolkit.defaultEncoding = encoding;
	}

	/**
	 * Generate a working path for file-getting-methods ("/","\\" changed to "/")
	 *
	 * @param path given path
	 * @return cleaned path
	 */
	private static synchronized String parseJarPath(String path) {

		// Doubled backslashes are replaced first so that each pair becomes a single "/". For
		// example, "a\\\\b" becomes "a/b" and then "/a/b".
		path = path.replace("\\\\", "/");
		path = path.replace("\\", "/");

		if (! path.startsWith("/")) {

			path = "/" + path;
		}

		return path;
	}

	public static synchronized String getDefaultEncoding() {

		return FileToolkit.defaultEncoding;
	}

	/**
	 * Write an image to an file by its path.
	 *
	 * @param filename the destination file path
	 * @param img the image
	 * @param type the filetype
	 * @return true if it seemed to work, else false.
	 */
	public static synchronized boolean writeImage(String filename, BufferedImage img, String type) {

		File f = FileToolkit.getFileByPath(filename);

		try {

			ImageIO.write(img, type, f);

			return true;
		} catch (IOException e) {

			return false;
		}
	}

	/**
	 * Recursively delete every file and subfolder within a directory.
	 *
	 * @param dir the path to the main directory.
	 * @return true if the directory existed and was removed, false if it didn't
	 *         exist.
	 * @throws IOException IOException
	 */
	public static synchronized boolean deleteDirectory(String dir) throws IOException {
		Path directory = Paths.get(dir);

		if (Files.exists(directory)) {

			// Files are deleted as they are visited and each directory only after its contents. If
			// the path is a plain file, only that file is deleted.
			Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}

			});
			return true;
		}
		return false;
	}

	/**
	 * Try to delete a directory and return the success, but don't throw an
	 * exception.
	 *
	 * @param dir the directory.
	 * @return true, if it worked, else false.
	 */
	public static boolean deleteDirectorySilently(String dir) {

		try {

			FileToolkit.deleteDirectory(dir);

			// True is returned even when the directory did not exist, because deleteDirectory's
			// result is ignored.
			return true;
		} catch (Throwable t) {

			return false;
		}
	}

	/**
	 * Read a file's object from file system by its string path.
	 *
	 * @param path the path to the file that should be returned
	 * @return the file (not existing files included!).
	 */
	public static File getFileByPath(String path) {

		path = path.replace('\\', File.separatorChar);

		String last = StringToolkit.cutFromLast(path, File.separator);

		// When nothing follows the last separator, the path is used as given.
		if (last.length() == 0) {

			Path p = Paths.get(path);

			return p.toFile();
		}

		last = last.substring(1);

		// A last part that contains a dot is taken to be a file name.
		if (last.contains(".")) {

			Path p = Paths.get(path);

			return p.toFile();
		}

		// Without a dot, the path is treated as a directory. Resolving a child and taking its
		// parent yields that directory.
		Path p = Paths.get(path + File.separator + "dummy.txt");

		File tmp = p.toFile();

		File result = tmp.getParentFile();

		return result;
	}

	/**
	 * Get the working directory of the program.
	 *
	 * @return the directory as file object.
	 */
	public static File getCallDirectory() {

		return FileToolkit.getFileByPath(System.getProperty("user.dir"));
	}

	/**
	 * Get the SHA-256 hash of the given file.
	 *
	 * @param file the file
	 * @return the hash as bytes in an array
	 */
	public static byte[] getSHA256Hash(File file) {

		if (file == null) {

			throw new NullPointerException("Can't hash a null file.");
		}

		byte[] data;

		try {

			// The whole file is read into memory before it is hashed.
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {

			// An empty array stands for any read failure. Callers must check the length before
			// using it as a 32-byte digest.
			return new byte[] {};
		}

		try {

			MessageDigest alg = MessageDigest.getInstance("SHA-256");

			byte[] hash = alg.digest(data);

			return hash;
		} catch (NoSuchAlgorithmException e) {

			return new byte[] {};
		}
	}

	/**
	 * Execute a command. The first parameter is the program that should be
	 * executed, following parameters are the parameters that should be given
	 * into the program.
	 *
	 * @param command the command
	 * @return the output lines of the command
	 * @throws IllegalOperationException when a command fails
	 */
	public static String executeCommand(String... command) throws IllegalOperationException {
		// command[0] is the program; any remaining elements are passed to it as separate arguments
		// without shell parsing.
		if (command.length == 0) {
			throw new IllegalArgumentException("Provide a command.");
		}

		BufferedReader input = null;

		try {

			Process p = Runtime.getRuntime().exec(command);

			// Only standard output is collected, decoded with the platform default charset.
			input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			LineBuilder result = new LineBuilder();

			String line;

			while ((line = input.readLine()) != null) {

				result.append(line);
			}

			return result.toString();
		} catch (Exception err) {

			throw new IllegalOperationException("Could not call command " + command[0] + ": " + err.getMessage());
		} finally {

			try {

				// input is still null if exec failed; the resulting exception is swallowed here.
				input.close();
			} catch (Exception e) {
			}
		}
	}
}
