/*
 * Writes one frame of a recording as a JPEG file on its own thread. IPCamera.showFrame creates one
 * instance per recorded frame and calls saveImage, which stores the image and name and starts the
 * thread. run then places the file in the owner's recordPath and encodes it with the owner's
 * jpegQuality.
 */
package de.solrotix.teldelin.components.ipcamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

/**
 * Speichert ein Bild in einem eigenen Thread
 */
class ImageSaver extends Thread {

    private BufferedImage image;
    private String fileName;
    private IPCamera owner;

    ImageSaver(IPCamera owner) {
        super ();
        this.owner = owner;
    }

    /**
     * A Thread can only be started once, so each instance saves exactly one image.
     */
    public final void saveImage(BufferedImage image, String fileName) {
        this.image = image;
        this.fileName = fileName;
        start();
    }

    @Override
    public void run() {
        try {
            // Turns the time code into a file name: a time code ending in " 10:05:03:007" ends in
            // "_10-05-03-007".
            fileName = fileName.replaceAll(" ", "_");
            fileName = fileName.replaceAll(":", "-");
            File f = new File(owner.recordPath+"/"+fileName+".jpg");
            // createNewFile is false when the name already exists, so a frame with the same time
            // code as an earlier one is skipped instead of overwritten.
            if (f.createNewFile()) {
                boolean written = false;
                ImageWriter writer = null;
                FileImageOutputStream output = null;
                try {
                    Iterator iter = ImageIO.getImageWritersByFormatName("jpeg");
                    writer = (ImageWriter)iter.next();
                    ImageWriteParam iwp = writer.getDefaultWriteParam();
                    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    iwp.setCompressionQuality(owner.jpegQuality);   // a float between 0 and 1
                                                                    // 1 specifies minimum compression and maximum quality
                    output = new FileImageOutputStream(f);
                    writer.setOutput(output);
                    IIOImage image = new IIOImage(this.image, null, null);
                    writer.write(null, image, iwp);
                    output.flush();
                    written = true;
                } finally {
                    if (writer != null) {
                        writer.dispose();
                    }
                    if (output != null) {
                        output.close();
                    }
                    // A failed write deletes the partly written file.
                    if (!written) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Error while writing image: " + e);
        }
    }
}
