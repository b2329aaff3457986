package com.ibm.itpa.domsupp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test data and helpers shared by the tests.
 */
public class TestSupport {

    /** A KPA application with two tables: T1 (52 bytes a row) and T2 (40 bytes a row). */
    public static final String ODI = "*REM: test application\n*APPL: KPA\n*AFFIN: AFF_PERFORMANCE_ANALYZER\n\n"
        + "*TABLE: T1\n*OBJECT: Table_One\n*OPTION: OBJECT_DESCRIPTION=VISIBLE=true\n*INDEX: IRAKEY ORIGINNODE\n"
        + "*ATTR: Node\n*COLUMN: ORIGINNODE\n*TYPE: S,32\n"
        + "*ATTR: Timestamp\n*COLUMN: TIMESTAMP\n*TYPE: T,16\n"
        + "*ATTR: Load\n*COLUMN: LOAD\n*BEHAV: GAUGE\n*TYPE: I,4\n\n"
        + "*TABLE: T2\n*OBJECT: Table_Two\n*INDEX: IRAKEY ORIGINNODE NAME\n"
        + "*ATTR: Node\n*COLUMN: ORIGINNODE\n*TYPE: S,32\n"
        + "*ATTR: Name\n*COLUMN: NAME\n*TYPE: S,8\n";

    public static File write(File file, String text) throws IOException {
        // The absolute form gives a bare file name a parent folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Copies a folder tree, keeping the files' run bits. */
    public static void copyDir(File from, File to) throws IOException {
        Path source = from.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk yields each folder before its contents, so folders exist before files are
            // copied into them. The root itself maps to the target folder.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.toPath().resolve(source.relativize(path).toString()),
                    StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs a main class in a new JVM, as a user runs it; returns its exit code, then its output. */
    public static String run(String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        // stderr is merged into the output, so the returned text holds both streams.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a child that fills the pipe can't block
        // forever.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // For example, "1\nUsage ..." for a run that exits with code 1.
        return process.waitFor() + "\n" + output;
    }
}
