/*
 * Issues temporary download links for report files. It pulls the fileId from an existing URL,
 * records a random token in the app cache with an expiry, and builds a new URL carrying both
 * values.
 */
package kd.laver.dfa.common.files;

import java.util.UUID;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.utils.SysConfigServiceHelper;

public class FileDownloadService {
    private static final Log logger = LogFactory.getLog(FileDownloadService.class);
    public static final String TEMP_FILE_KEY_PREFIX = "temp_file_dfa_";
    public static final String TEMP_FILE_DOWNLOAD_TIME_KEY_PREFIX = "temp_file_dfa_download_times";

    /**
     * 临时下载文件获取地址
     */
    public static String genTempFileUrl(String url) {
        String attachmentId = extractFileIdFromUrl(url);
        UUID uuid = UUID.randomUUID();
        String expireTime = SysConfigServiceHelper.getConfigValue("report_expire_time", "1209600");// 默认2周
        int expireSeconds;
        try {
            // A non-numeric config value is logged and replaced by the default.
            expireSeconds = Integer.parseInt(expireTime);
        } catch (Exception e) {
            logger.warn("expireSeconds parse error");
            expireSeconds = 1209600;
        }

        // The token key expires after expireSeconds; the download-count entry starts at "0" and is
        // put without an expiry argument.
        AppCacheUtil.put(TEMP_FILE_KEY_PREFIX + uuid, "0", expireSeconds);
        AppCacheUtil.put(TEMP_FILE_DOWNLOAD_TIME_KEY_PREFIX + uuid, "0");
        // 拼接新地址并返回
        return UrlService.getDomainContextUrl() + "/kapi/v2/kdtest/getdfareportfile?fileId=" + attachmentId + "&uuid=" + uuid;
    }

    /**
     * Reads only the text after the first "?", up to any second "?", and returns the first fileId
     * value as is. For example, "a?x=1&fileId=42" gives "42", while no query or no fileId gives
     * null.
     */
    public static String extractFileIdFromUrl(String url) {
        // 分离URL参数部分
        String[] parts = url.split("\\?");
        if (parts.length < 2) {
            return null;
        }
        String query = parts[1];
        // 分割参数为键值对
        String[] pairs = query.split("&");
        // 遍历查找fileId参数
        for (String pair : pairs) {
            if (pair.startsWith("fileId=")) {
                return pair.substring("fileId=".length());
            }
        }
        return null;
    }

}
