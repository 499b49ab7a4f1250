/*
 * Checks the text-reading and face-counting methods on the Dart.AUDIO channel against real image
 * files, each sent by its filePath. The images are PNGs drawn with AWT into a temporary folder,
 * plus a sample photo read from a fixed path on the host, so the face test needs that file to be
 * present.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Dart dart;

    @Before
    public void start() {
        dart = new Dart();
    }

    /** A white PNG with the text in black, or blank when text is null. */
    private String image(String text) throws Exception {
        // A new TYPE_INT_RGB image starts all black, so the white fill must come first for the
        // black text to show.
        BufferedImage image = new BufferedImage(600, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 150);
        if (text != null) {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
            g.drawString(text, 20, 90);
        }
        // Releases the graphics context before the image is written out.
        g.dispose();
        // Each call gets a fresh, uniquely named file in the folder, which ImageIO then fills with
        // the PNG.
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    public void extractTextFromFileRepliesTheWordsInTheImage() throws Exception {
        // The reply must be exactly the drawn words, with nothing around them.
        assertEquals("Hello vision test", dart.call(Dart.AUDIO, "extractTextFromFile", "filePath", image("Hello vision test")).value);
    }

    @Test
    public void detectFacesRepliesTheNumberOfFaces() throws Exception {
        // The sample photo is expected to hold two faces, and a blank image must give 0 rather
        // than an error.
        assertEquals(2, dart.call(Dart.AUDIO, "detectFaces", "filePath", "/usr/share/doc/opencv-doc/examples/data/messi5.jpg").value);
        assertEquals(0, dart.call(Dart.AUDIO, "detectFaces", "filePath", image(null)).value);
    }

    @Test
    public void aMissingOrUnreadableFileGivesAnErrorReply() throws Exception {
        // This file is never created, so the path does not exist.
        String missing = new File(folder.getRoot(), "missing.png").getPath();
        // This file exists but is empty, so it cannot be read as an image.
        String notAnImage = folder.newFile().getPath();
        for (String method : new String[] {"extractTextFromFile", "detectFaces"}) {
            // Each method must answer both kinds of bad file with an error code.
            assertNotNull(dart.call(Dart.AUDIO, method, "filePath", missing).errorCode);
            assertNotNull(dart.call(Dart.AUDIO, method, "filePath", notAnImage).errorCode);
        }
    }
}
