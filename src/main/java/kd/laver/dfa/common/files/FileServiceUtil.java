/*
 * Uploads a FileInfo's stream to the attachment file service, saves a bd_attachment record holding
 * the stored path, and returns a URL that carries the new record's id as the fileId query
 * parameter. removeFile and downloadFileByFileId take such a URL, read fileId back through
 * getUrlParam and parseQueryParams, and load the record to reach the stored path, either to delete
 * the file and the record or to open the file's stream. The bd_attachment entity and the fileId
 * parameter are the state these methods share, so uploadFile must have produced the URL before
 * either of them can use it. downloadFile skips the record and takes a storage path directly.
 */
package kd.laver.dfa.common.files;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.laver.dfa.common.files.model.FileInfo;

public class FileServiceUtil {

    /**
     * Written to only when upload fails, before the error is rethrown.
     */
    private static final Log logger = LogFactory.getLog(FileServiceUtil.class);

    public FileServiceUtil() {
    }
    public static final String TEMP_FILE_KEY_PREFIX = "temp_file_dfa_";
    /**
     * Concatenation yields "temp_file_dfa_download_times".
     */
    public static final String TEMP_FILE_DOWNLOAD_TIME_KEY_PREFIX = TEMP_FILE_KEY_PREFIX + "download_times";

    /**
     * Null input returns null with nothing stored. Otherwise the file is stored and its record
     * saved before the URL is built, so any failure surfaces as an exception rather than a URL.
     */
    public static String uploadFile(FileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }

        // 生成附件记录
        long fileId = createBdAttachment(fileInfo);
        // The URL carries the record id, not the storage path; for id 123 it ends in
        // "/kapi/v2/kdtest/getdfafile?fileId=123".
        return UrlService.getDomainContextUrl() + "/kapi/v2/kdtest/getdfafile?fileId="+fileId;
    }

    /**
     * Deletes the stored file and its bd_attachment record. Failures are rethrown as a
     * KDException with code 10000, as in downloadFileByFileId.
     */
    public static void removeFile(String url) {
		try {
			// getUrlParam yields "" for a malformed URL and null when fileId is absent, and
			// Long.parseLong throws for both; the catch below reports that as a KDException.
			long fileId	= Long.parseLong(getUrlParam(url , "fileId"));
			DynamicObject bdData = BusinessDataServiceHelper.loadSingle(fileId, "bd_attachment");
			// The stored file is deleted before the record, so if this throws, the record and its
			// path remain and the call can be repeated.
			FileServiceFactory.getAttachmentFileService().delete(bdData.getString("url"));
			DeleteServiceHelper.delete("bd_attachment", new QFilter[]{new QFilter("id", "=", fileId)});
		}catch(Exception e) {
			throw new KDException(new ErrorCode("10000",e.getMessage()));
		}
    }
    
    @Deprecated
    public static InputStream downloadFile(String url) {
        return FileServiceFactory.getAttachmentFileService().getInputStream(url);
    }

    /**
     * The caller receives the open stream and is responsible for closing it.
     */
    public static InputStream downloadFileByFileId(String url) {
		try {
			long fileId	= Long.parseLong(getUrlParam(url , "fileId"));
			DynamicObject bdData = BusinessDataServiceHelper.loadSingle(fileId, "bd_attachment");
			FileService fileService = FileServiceFactory.getAttachmentFileService();
			return fileService.getInputStream(bdData.getString("url"));
		}catch(Exception e) {
			throw new KDException(new ErrorCode("10000",e.getMessage()));
		}
    }

    private static long createBdAttachment(FileInfo fileInfo) {
        // The id is generated up front because it fills both the id and uid fields below and is
        // the value placed in the returned URL.
        long fileId = ORM.create().genLongId("bd_attachment");
        DynamicObject bdData = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
        //文件上传
        String path = upload(fileInfo);
        bdData.set("name",fileInfo.getFileName());
        bdData.set("url",path);
        // getFileType() must be non-null here.
        bdData.set("type",fileInfo.getFileType().getCode());
        bdData.set("description","description");
        bdData.set("tempfile","1");
        bdData.set("pageid","");
        // A random UUID with dashes, separate from the dashless one used for the storage path.
        bdData.set("number",UUID.randomUUID().toString());
        bdData.set("status","B");
        Date now = new Date();
        // Both timestamps use the same instant, in epoch milliseconds.
        bdData.set("createtime",now.getTime());
        bdData.set("modifytime",now.getTime());
        bdData.set("id",fileId);
        // For id 123 the uid is "rc-upload-123".
        bdData.set("uid","rc-upload-"+fileId);
        SaveServiceHelper.save(new DynamicObject[]{bdData});
        return fileId;
    }

    /**
     * Try-with-resources closes the FileInfo stream and the finally block closes the FileItem. Any
     * failure is logged and rethrown as an unchecked RuntimeException.
     */
    private static String upload(FileInfo fileInfo) {
        FileItem item = null;
        try (InputStream fileInputStream = fileInfo.getInputStream()){
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // A fresh dashless UUID goes into the path, so two uploads with the same file name
            // under one tenant and account get different paths.
            String uuid = UUID.randomUUID().toString().replace("-","");
            String filePath = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(),uuid, fileInfo.getFileName());
            item = new FileItem(fileInfo.getFileName(), filePath, fileInputStream);
            // The path returned by the file service is what gets stored and later passed to
            // getInputStream and delete.
            return fileService.upload(item);
        } catch (Exception e) {
            logger.error("upload",e);
            throw new RuntimeException(e);
        } finally {
            // item stays null when opening the stream or building the path failed before the
            // FileItem was constructed.
            if(item!=null) item.close();
        }
    }

    /**
     * For a query "fileId=12&x" this gives {fileId=12, x=null}. A pair such as "a=b=c" keeps only
     * "b", and a repeated key keeps its last value. A malformed URL throws.
     */
    public static Map<String, String> parseQueryParams(String url) throws Exception {
        Map<String, String> queryParams = new HashMap<>();
        URL u = new URL(url);
        String query = u.getQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                String[] keyValue = param.split("=");
                String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8.name());
                String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8.name()) : null;
                queryParams.put(key, value);
            }
        }
        return queryParams;
    }
    /**
     * Every parse failure is caught and returned as "", while a missing parameter returns null, so
     * callers must handle both.
     */
    public static String getUrlParam(String url, String param) throws Exception {
        try {
            Map<String, String> queryParams = parseQueryParams(url);
            return queryParams.get(param);
        } catch (Exception e) {
            // 如果发生异常，返回空字符串
            return "";
        }
    }
}
