/* Stand-in for the framework's ZipPackagerUtil: writes a zip file, entry by entry, and reads it back. */
package pt.bratevex.utils.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipPackagerUtil {

    private final String fileName;
    private final ZipOutputStream zip;

    /** Starts the zip file at the path (replacing one that is there). */
    public ZipPackagerUtil(String fileName) throws IOException {
        this.fileName = fileName;
        this.zip = new ZipOutputStream(new FileOutputStream(fileName));
    }

    /** Adds an entry with the bytes under the name; no bytes give an empty entry. */
    public void addEntryFromBuffer(byte[] bytes, String entryName) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        if (bytes != null) {
            zip.write(bytes);
        }
        zip.closeEntry();
    }

    /** Adds the file as an entry under its name. */
    public void addFileToZip(File file) throws IOException {
        addEntryFromBuffer(Files.readAllBytes(file.toPath()), file.getName());
    }

    public void closeZipFile() throws IOException {
        zip.close();
    }

    /** The written zip file, to read. */
    public InputStream getZipFileStream() throws IOException {
        return new FileInputStream(fileName);
    }
}
