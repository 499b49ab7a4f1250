// Helper of the stand-ins in stubs/ that hand on to Debian's tools (ffmpeg, tesseract, facedetect):
// runs one and gives back what it printed.
package tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Tool {

    /** Runs the command and returns its standard output; IOException when it exits non-zero. */
    public static String run(String... command) throws IOException {
        File errors = File.createTempFile("tool", ".err");
        try {
            Process process = new ProcessBuilder(command).redirectError(errors).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException(command[0] + " exited with " + exitCode + ": "
                        + new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim());
            }
            return output;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            errors.delete();
        }
    }
}
