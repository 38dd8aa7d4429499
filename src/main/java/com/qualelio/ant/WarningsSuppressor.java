package com.qualelio.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class WarningsSuppressor extends Task {

    private FileSet set;
    private String checkstyle;

    private static final String lineSep = System.getProperty("line.separator", "\n");
    private static final String supressWarnings = "@SuppressWarnings(\"all\")";
    private static final String commentblockstart = "/**";
    private static final String commentblockend = "*/";

    public void execute() throws BuildException {

        DirectoryScanner scanner = set.getDirectoryScanner(getProject());
        for (String f : scanner.getIncludedFiles()) {
            try {
                File file = new File(scanner.getBasedir(), f);
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String out;
                try {
                    // Class name comes from the relative path, so "pkg/Foo.java" matches
                    // declarations mentioning "Foo".
                    out = suppressWarnings(reader, getClassName(f));
                } finally {
                    reader.close();
                }

                if (checkstyle != null) {
                    out = suppressCheckstyleWarnings(new BufferedReader(new StringReader(out)));
                }

                FileWriter writer = new FileWriter(file);
                try {
                    writer.write(out);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                throw new BuildException(e);
            }
        }
        System.out.println("Files Processed: " + scanner.getIncludedFilesCount());
        super.execute();
    }

    private String suppressCheckstyleWarnings(BufferedReader reader) throws IOException {
        String line;
        StringBuffer buffer = new StringBuffer();

        boolean prev = false;
        while ((line = reader.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("//" + checkstyle + "OFF")) {
                prev = true;
            }
            buffer.append(line).append(lineSep);
        }
        if (prev) {
            return buffer.toString();
        }

        // Wrap the whole source in checkstyle OFF/ON markers
        String tmp = buffer.toString();
        reader.close();
        buffer.setLength(0);
        buffer.append("//" + checkstyle + "OFF").append(lineSep);
        // tmp already ends in a separator, so a blank line precedes the ON marker.
        buffer.append(tmp).append(lineSep);
        buffer.append("//" + checkstyle + "ON").append(lineSep);

        return buffer.toString();
    }

    private String getClassName(String f) {
        // With no separator, lastIndexOf gives -1 and the start becomes 0. A name without a dot
        // makes substring throw.
        return f.substring(Math.max(0, f.lastIndexOf(File.separator) + 1), f.lastIndexOf("."));
    }

    private String suppressWarnings(BufferedReader reader, String className) throws IOException {
        String line;
        StringBuffer buffer = new StringBuffer();

        boolean prev = false;
        boolean once = false;
        boolean isInComment = false;
        while ((line = reader.readLine()) != null) {
            if (line.contains(commentblockstart)) {
                isInComment = true;
            }
            // Annotate the first class declaration outside comments, unless already annotated
            if (line.contains("class") && line.contains(className) && !once && !isInComment && !line.trim().startsWith("//")) {
                // prev is true only when the last line read outside a comment block was exactly
                // the annotation, ignoring case, which stops a duplicate.
                if (!prev) {
                    buffer.append(supressWarnings).append(lineSep);
                }
                // Later lines naming the class, such as constructors, get no annotation.
                once = true;
            }
            if (line.contains(commentblockend) && isInComment) {
                isInComment = false;
            }
            if (!isInComment) {
                prev = line.equalsIgnoreCase(supressWarnings);
            }
            buffer.append(line).append(lineSep);
        }

        reader.close();
        return buffer.toString();
    }

    public void addConfiguredFileSet(FileSet fileSet) {
        this.set = fileSet;
    }

    public void setCheckstylePrefix(String checkstyle) {
        this.checkstyle = checkstyle;
    }
}
