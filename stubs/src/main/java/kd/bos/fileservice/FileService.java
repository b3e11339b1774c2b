/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.exception.KDException;

/**
 * Keeps uploaded files under a folder: the file's path is its place below that folder.
 */
public class FileService {
    private final Path root;

    FileService(Path root) {
        this.root = root;
    }

    private Path resolve(String path) {
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root)) {
            throw new KDException("path outside the file store: " + path);
        }
        return file;
    }

    public String upload(FileItem item) throws IOException {
        Path file = resolve(item.getPath());
        Files.createDirectories(file.getParent());
        Files.copy(item.getInputStream(), file, StandardCopyOption.REPLACE_EXISTING);
        return item.getPath();
    }

    public void delete(String path) {
        try {
            Files.deleteIfExists(resolve(path));
        } catch (IOException e) {
            throw new KDException("file not deleted: " + path);
        }
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new KDException("file not found: " + path);
        }
    }
}
