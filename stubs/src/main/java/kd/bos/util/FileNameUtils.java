/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.util;

public class FileNameUtils {
    /**
     * tenant/account/uuid/fileName, so equal names of different uploads do not collide.
     */
    public static String getAttachmentFileName(String tenantId, String accountId, String uuid, String fileName) {
        return "/" + tenantId + "/" + accountId + "/" + uuid + "/" + fileName;
    }
}
