/*
 * Reads a whole file into a string and writes a string to a file through commons-io copies. Both
 * methods return null on an IOException and close their readers and writers quietly in finally.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class FileIo {
    /**
     * Decodes the file with the platform default charset and returns null if the file cannot be
     * opened or read.
     */
    public static String readFile(Context ctx, String filePath) {
        File file = new File(filePath);
        FileReader fileReader = null;
        StringWriter writer = null;
        try {
            fileReader = new FileReader(file);
            writer = new StringWriter();
            IOUtils.copy(fileReader, writer);
            return writer.toString();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(fileReader);
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Replaces any existing content of the file and returns its absolute path on success.
     */
    public static String writeFile(Context ctx, File file, String body) {
        StringReader bodyReader = null;
        FileWriter writer = null;
        try {
            bodyReader = new StringReader(body);
            writer = new FileWriter(file);
            IOUtils.copy(bodyReader, writer);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(bodyReader);
            IOUtils.closeQuietly(writer);
        }
    }
}
