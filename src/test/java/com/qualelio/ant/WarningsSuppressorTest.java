/*
 * Tests the Ant targets in example/build.xml by writing Java sources into a temporary folder,
 * running a target and comparing the rewritten text. The folder path reaches the build as the user
 * property "dir", and Done.java, which already carries the annotation, must come out unchanged.
 */
package com.qualelio.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WarningsSuppressorTest {

    private static final String ANNOTATED = "@SuppressWarnings(\"all\")\npublic class Done {\n}\n";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private void run(String target) {
        Project project = new Project();
        // The user property is set before init and configureProject, so the build file can resolve
        // it; the build file path is relative to the working directory.
        project.setUserProperty("dir", dir.getRoot().getPath());
        project.init();
        ProjectHelper.configureProject(project, new File("example/build.xml"));
        project.executeTarget(target);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void suppressAnnotatesTheFirstClassDeclarationOnce() throws Exception {
        // Javadoc and a line comment sit before the class line, so the annotation must go right
        // above the declaration itself.
        write("Foo.java", "package demo;\n\n/**\n * Foo class.\n */\n// Foo class\npublic class Foo {\n}\n");
        // The Bar.class literal in the body must not get a second annotation.
        write("Bar.java", "/** Bar class. */\npublic class Bar {\n    Object o = Bar.class;\n}\n");
        write("Done.java", ANNOTATED);
        run("suppress");
        String foo = "package demo;\n\n/**\n * Foo class.\n */\n// Foo class\n@SuppressWarnings(\"all\")\npublic class Foo {\n}\n";
        String bar = "/** Bar class. */\n@SuppressWarnings(\"all\")\npublic class Bar {\n    Object o = Bar.class;\n}\n";
        assertEquals(foo, read("Foo.java"));
        assertEquals(bar, read("Bar.java"));
        assertEquals(ANNOTATED, read("Done.java"));
        // A second run must leave both files as they are.
        run("suppress");
        assertEquals(foo, read("Foo.java"));
        assertEquals(bar, read("Bar.java"));
    }

    @Test
    public void checkstyleWrapsTheSourceInMarkersOnce() throws Exception {
        String marked = "//CHECKSTYLE:OFF\n" + ANNOTATED + "//CHECKSTYLE:ON\n";
        write("Bar.java", "public class Bar {\n}\n");
        write("Done.java", marked);
        run("checkstyle");
        // The expected text has an empty line before the closing marker, unlike the already marked
        // Done.java.
        assertEquals("//CHECKSTYLE:OFF\n@SuppressWarnings(\"all\")\npublic class Bar {\n}\n\n//CHECKSTYLE:ON\n", read("Bar.java"));
        assertEquals(marked, read("Done.java"));
    }
}
