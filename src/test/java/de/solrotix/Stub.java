/*
 * Runs a helper script as a child process and collects everything it prints, on a daemon thread,
 * so a test can wait for a line or write a line to its input. A .java script runs on the same Java
 * as the tests and any other script runs under python3 unbuffered. The static helpers make a socat
 * pseudo-terminal pair and pick a free TCP port.
 */
package de.solrotix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A stand-in of stubs/ run as its own process; its printed lines are collected. */
public final class Stub implements AutoCloseable {

    final Process process;
    /**
     * The reader thread adds to this list while printed streams over it, which is why printed
     * holds the list's lock.
     */
    final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public Stub(String script, String... args) throws Exception {
        String path = System.getProperty("stubs.dir", "../../stubs") + "/" + script;
        // Given a source file, java compiles and runs it in one step, so no build is needed.
        List<String> command = new ArrayList<>(script.endsWith(".java")
                ? List.of(System.getProperty("java.home") + "/bin/java", path)
                : List.of("python3", "-u", path));
        command.addAll(List.of(args));
        // Error output is merged in, so a script's failure text lands in lines too.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null;) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        // An empty prefix matches any line, so this waits for the first printed line: up to ten
        // seconds per call, twenty in all.
        if (!printed("") && !printed("")) {
            throw new IllegalStateException(script + " did not start");
        }
    }

    /** Waits up to ten seconds for a printed line that starts with the text. */
    public boolean printed(String start) throws Exception {
        for (int i = 0; i < 100; i++) {
            synchronized (lines) {
                if (lines.stream().anyMatch(l -> l.startsWith(start))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    public void tell(String line) throws Exception {
        OutputStream in = process.getOutputStream();
        in.write((line + "\n").getBytes());
        in.flush();
    }

    /**
     * A socat pty pair: the program opens link + "0" (named for the serial library), a stand-in
     * the other end, link + "1".
     */
    public static Process ptyPair(String link) throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link + "0",
                "pty,raw,echo=0,link=" + link + "1").start();
        // Waits at most five seconds for the far link and goes on without error if it never
        // appears.
        for (int i = 0; i < 50 && !new java.io.File(link + "1").exists(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("gnu.io.rxtx.SerialPorts", link + "0");
        return socat;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        // Once the process ends, the reader thread reaches end of stream and stops.
        process.destroy();
    }
}
