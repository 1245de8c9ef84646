/*
 * Runs the program twice in a child JVM and expects exit code 0 within 30 seconds each time. The
 * first run goes through ExitProbe, which closes the window and answers the save question; the
 * second runs a macro that ends with SYSTEM: EXIT. ExitProbe falls back to System.exit(3) after 10
 * seconds, so code 0 shows the program itself ended the process.
 */
package de.solrotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ExitTest {

    @Test
    void closeButtonAsksToSaveAndEndsTheProgram() throws Exception {
        // Uses Surefire's test class path when that property is set and the JVM's own otherwise,
        // so the child can load ExitProbe and the program classes.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                ExitProbe.class.getName()).redirectErrorStream(true).start();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.exitValue(), output);
        // ExitProbe prints the ini path after INI=, and substring(4) strips that prefix; if the
        // line is missing, orElseThrow fails the test.
        String ini = output.lines().filter(l -> l.startsWith("INI=")).findFirst().orElseThrow().substring(4);
        // Answering Yes must have saved the changed tabHeight=31 into that file.
        assertTrue(Files.readAllLines(java.nio.file.Path.of(ini)).contains("tabHeight=31"), output);
    }

    @Test
    void systemExitFromAMacroEndsTheProgram() throws Exception {
        java.io.File ini = java.io.File.createTempFile("homeVisu", ".ini");
        Files.write(ini.toPath(), java.util.List.of("LogLevel=OFF", "Macro=SYSTEM: DELAY 10; SYSTEM: EXIT"));
        // the README's start command, from the run folder
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "homeVisu.jar",
                ini.getPath()).redirectErrorStream(true).start();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.exitValue(), output);
        // A clean exit code is not enough: the output must also not report Error while loading.
        assertTrue(!output.contains("Error while loading"), output);
    }
}
