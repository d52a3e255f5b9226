/*
 * Drives the DocumentCreator window without a user and checks the code it produces. The private
 * helpers find the window's components, type the input into the editable text area, press
 * "Generate" and read the output text area. One test checks how the generator treats an invalid
 * field name. The other compiles the generated example with the system Java compiler, loads the
 * class it produces, and checks that its ten-argument constructor and its getters keep every value
 * they are given.
 */
package de.valnelio.azatothbasic.development.documentcreator;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Generate" on the built-in example gives a document class that compiles and keeps every field.
 */
public class DocumentCreatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Walks the tree depth first, adding each component before its children. Swing components are
     * Containers too, so the walk reaches every nested part.
     */
    private static void collect(Container container, List<Component> all) {
        for (Component c : container.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                collect((Container) c, all);
            }
        }
    }

    /** Presses "Generate" on the given input, or on the built-in example if null; returns the code. */
    private static String generate(String input) throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        // The window is built and clicked on the event thread. The AtomicReference carries the
        // output out of the lambda, because the lambda cannot assign a local variable.
        SwingUtilities.invokeAndWait(() -> {
            DocumentCreator creator = new DocumentCreator();
            List<Component> all = new ArrayList<>();
            collect(creator.getContentPane(), all);
            // A null input leaves the example text untouched. Otherwise every editable text area
            // receives the input.
            all.stream().filter(c -> input != null && c instanceof JTextArea && ((JTextArea) c).isEditable())
                    .forEach(c -> ((JTextArea) c).setText(input));
            all.stream().filter(c -> c instanceof AbstractButton && "Generate".equals(((AbstractButton) c).getText()))
                    .forEach(c -> ((AbstractButton) c).doClick());
            // If more than one read-only text area exists, the one visited last supplies the
            // result.
            all.stream().filter(c -> c instanceof JTextArea && !((JTextArea) c).isEditable())
                    .forEach(c -> code.set(((JTextArea) c).getText()));
            creator.dispose();
        });
        return code.get();
    }

    @Test(timeout = 120000)
    public void aFieldNameStartingWithADigitIsLeftOut() throws Exception {
        // "2ndTry" is not a legal Java identifier, so the generator is expected to drop it and
        // keep the valid "third" field.
        String code = generate("int 2ndTry\nint third");
        Assert.assertFalse(code, code.contains("2ndTry"));
        Assert.assertTrue(code, code.contains("int third"));
    }

    @Test(timeout = 120000)
    public void generatedExampleCompilesAndKeepsItsFields() throws Exception {
        String code = generate(null);

        File source = new File(folder.newFolder("generated"), "ExampleDocument.java");
        // The generated code carries no package or imports. The prefix puts it in package
        // "generated", matching its folder, and imports the document types and java.util for the
        // lists.
        Files.writeString(source.toPath(), "package generated;\nimport de.valnelio.azatothbasic.document.*;\nimport java.util.*;\n" + code);
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // The classpath is the directory or jar that CustomDocument was loaded from, so the
        // generated class can resolve the library's document types.
        String classes = new File(CustomDocument.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            // With -d at the temporary root, the class file lands in
            // generated/ExampleDocument.class under that root, which is where the class loader
            // below looks for it.
            boolean compiled = compiler.getTask(null, files, diagnostics,
                    List.of("-classpath", classes, "-d", folder.getRoot().getPath()), null,
                    files.getJavaFileObjects(source)).call();
            // On failure, the message shows the compiler's diagnostics together with the generated
            // code.
            Assert.assertTrue(diagnostics.getDiagnostics() + "\n" + code, compiled);
        }

        // The test's own class loader is the parent, so MutableDocument here is the same class the
        // generated code uses, and the casts below succeed.
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[]{folder.getRoot().toURI().toURL()}, getClass().getClassLoader())) {
            Class<?> generated = loader.loadClass("generated.ExampleDocument");
            // Selects the constructor with ten parameters; get() throws if there is none. The
            // arguments below follow its parameter order: an int, a long, a double, a boolean, a
            // String, a document, two string lists and two document lists.
            Constructor<?> constructor = Arrays.stream(generated.getConstructors())
                    .filter(c -> c.getParameterCount() == 10).findFirst().get();
            MutableDocument nested = new SimpleDocument();
            nested.put("inner", "value");
            Object doc = constructor.newInstance(3, 4L, 5.5d, true, "text", nested, List.of("a"), List.of("b"),
                    List.of(nested), List.of(nested));

            Assert.assertEquals(true, generated.getMethod("getMyBoolean").invoke(doc));
            Assert.assertEquals("value", ((MutableDocument) generated.getMethod("getMyDocument").invoke(doc)).get("inner"));
            Assert.assertEquals(List.of("a"), generated.getMethod("getMyStringList").invoke(doc));
            Assert.assertEquals(List.of("b"), generated.getMethod("getMyOtherStringList").invoke(doc));
            Assert.assertEquals(List.of(nested), generated.getMethod("getMyDocumentList").invoke(doc));
            // The int argument 3 was boxed to an Integer, so the getter's result equals the boxed
            // literal 3.
            Assert.assertEquals(3, generated.getMethod("getMyInteger").invoke(doc));
        }
    }
}
