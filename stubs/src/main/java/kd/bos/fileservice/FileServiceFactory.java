/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.fileservice;

import java.nio.file.Paths;

/**
 * The attachment store lives in the folder named by the system property kd.bos.fileservice.root,
 * by default kd-fileservice under java.io.tmpdir.
 */
public class FileServiceFactory {
    public static FileService getAttachmentFileService() {
        String root = System.getProperty("kd.bos.fileservice.root",
                Paths.get(System.getProperty("java.io.tmpdir"), "kd-fileservice").toString());
        return new FileService(Paths.get(root).toAbsolutePath().normalize());
    }
}
