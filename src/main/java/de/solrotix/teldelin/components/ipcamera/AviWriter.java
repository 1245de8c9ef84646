/*
 * Writes the .jpg files of one folder, sorted by name, as a single MJPG track of an AVI file at
 * the given size and frame rate, and skips empty files. It runs on its own thread and reports
 * progress to an optional bar through the Swing event thread. The bar is shown while writing and
 * hidden at the end, also after a caught exception. With aviOnly set, the frames and their folder
 * are deleted once the AVI is closed.
 */
package de.solrotix.teldelin.components.ipcamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.monte.media.avi.AVIOutputStream;

/**
 * Writes the JPEG frames of a recording folder, in file name order, as the MJPG video of an AVI
 * file beside that folder.
 */
class AviWriter implements Runnable {

    public JProgressBar progressBar;
    public boolean aviOnly = false;
    private File frameDir;
    private File aviFile;
    private int width;
    private int height;
    private long fps;

    public AviWriter(File frameDir, File aviFile, int width, int height, long fps) {
        this.frameDir = frameDir;
        this.aviFile = aviFile;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void run() {
        try {
            // The last ImageSaver threads may still be writing.
            Thread.sleep(500);
            File[] frames = frameDir.listFiles((dir, name) -> name.endsWith(".jpg"));
            Arrays.sort(frames);
            setProgress(0, true);
            AVIOutputStream out = new AVIOutputStream(aviFile);
            // Time scale 1 with rate fps gives fps frames per second, and 24 is the bit depth.
            int track = out.addVideoTrack("MJPG", 1, fps, width, height, 24, 0);
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].length() > 0) {
                    byte[] jpeg = Files.readAllBytes(frames[i].toPath());
                    out.writeSample(track, jpeg, 0, jpeg.length, true);
                }
                // Multiplying before dividing keeps integer precision: with a maximum of 100 and 4
                // frames, the second frame gives 2*100/4 = 50.
                setProgress((i + 1) * (progressBar == null ? 0 : progressBar.getMaximum()) / frames.length, true);
            }
            out.close();
            if (aviOnly) {
                for (File frame : frames) {
                    frame.delete();
                }
                frameDir.delete();
            }
        } catch (Exception e) {
            System.out.println("Error while writing avi");
        }
        setProgress(0, false);
    }

    private void setProgress(final int value, final boolean visible) {
        if (progressBar != null) {
            SwingUtilities.invokeLater(() -> {
                progressBar.setValue(value);
                progressBar.setVisible(visible);
            });
        }
    }
}
