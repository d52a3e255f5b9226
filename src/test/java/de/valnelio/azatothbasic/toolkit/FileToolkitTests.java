package de.valnelio.azatothbasic.toolkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test class for the {@link FileToolkit}.
 *
 */
public class FileToolkitTests {

  /**
   * The leading separator makes this path absolute at the file-system root, so the tests need
   * write access there.
   */
  private static final String TEST_FOLDER_NAME = File.separator + "_testQuaxldypikon";

  /**
   * Before & After tasks. Delete the files & folders that should be checked
   * @throws IOException io
   */
  @Before
  @After
  public void clearAfter() throws IOException {
    // A missing folder returns false rather than throwing, so the first cleanup succeeds.
    FileToolkit.deleteDirectory(TEST_FOLDER_NAME);
  }

  /**
   * Ensure the directory tree generation is working.
   */
  @Test
  public void ensureDirectoryExistence_SUCCESS() {
    Assert.assertFalse(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" )));
    FileToolkit.ensureDirExists(TEST_FOLDER_NAME + File.separator + "subDirectory" );
    Assert.assertTrue(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" )));
  }

  /**
   * Ensure the file generation is working.
   */
  @Test
  public void ensureFileExistence_SUCCESS() {
    Assert.assertFalse(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt")));
    // Neither the folder nor the subdirectory exists yet, so this also checks that the parent
    // directories are created.
    FileToolkit.ensureFileExists(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt");
    Assert.assertTrue(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt")));
  }

  /**
   * Test the recursively directory deletion.
   * @throws IOException io
   */
  @Test
  public void deleteDirectory_SUCCESS() throws IOException {
    FileToolkit.ensureFileExists(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt");
    Assert.assertTrue(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt")));
    // The folder holds a nested directory, so this checks that contents are removed before their
    // directories.
    FileToolkit.deleteDirectory(TEST_FOLDER_NAME);
    Assert.assertFalse(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory" + File.separator + "text.txt")));
    Assert.assertFalse(Files.exists(Paths.get(TEST_FOLDER_NAME + File.separator + "subDirectory")));
    Assert.assertFalse(Files.exists(Paths.get(TEST_FOLDER_NAME )));
  }

  /**
   * Windows-style paths, as the programs name their files, resolve on any system.
   * @throws IOException io
   */
  @Test
  public void readAndListBackslashPath_SUCCESS() throws IOException {
    File folder = Files.createTempDirectory("backslash").toFile();
    new File(folder, "sub").mkdir();
    Files.writeString(new File(folder, "sub" + File.separator + "text.txt").toPath(), "content");
    String windowsFolder = folder.getPath().replace(File.separatorChar, '\\') + "\\sub";
    Assert.assertEquals("content", FileToolkit.readFile(windowsFolder + "\\text.txt"));
    Assert.assertArrayEquals(new String[] {"text.txt"}, FileToolkit.getFileByPath(windowsFolder).list());
    FileToolkit.deleteDirectory(folder.getPath());
  }
}
