/*
 * Exercises the platform-backed helpers against the test host: encryption, the per-account app
 * cache, the local object cache, configuration rows in dfa_sysconfig, the user context built from
 * the session or the request, localised text, file upload and download, temporary links, entity
 * metadata and item permissions. Several tests save records through SaveServiceHelper and then
 * read them back through the helper under test, so they rely on save and load sharing one store.
 * The request and user contexts are cleared before each test, so account, language and user
 * settings do not carry from one test into the next.
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SessionManager;
import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.cache.LocalCacheUtil;
import kd.laver.dfa.common.chat.entity.ChatContext;
import kd.laver.dfa.common.chat.entity.ChatRequest;
import kd.laver.dfa.common.enums.ComparisonType;
import kd.laver.dfa.common.files.FileDownloadService;
import kd.laver.dfa.common.files.FileServiceUtil;
import kd.laver.dfa.common.files.model.FileInfo;
import kd.laver.dfa.common.lang.LangHelper;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.secret.SecretUtil;
import kd.laver.dfa.common.user.UserCtx;
import kd.laver.dfa.common.utils.DynamicObjectUtil;
import kd.laver.dfa.common.utils.ItemPermissionUtil;
import kd.laver.dfa.common.utils.SysConfigServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlatformJobsTest {

    /**
     * The app-cache test switches the account id, and the user-context test expects UserCtx.get()
     * to build its context from the current session or request. Clearing both contexts here keeps
     * each test's expectations independent of the order the tests run in.
     */
    @BeforeEach
    void host() {
        RequestContext.remove();
        UserCtx.remove();
    }

    /**
     * Saves one config row with the given code, value and enable flag. The config test shows that
     * a row saved with enable false reads as absent.
     */
    private static void config(String code, String value, boolean enable) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("dfa_sysconfig");
        record.set("code", code);
        record.set("value", value);
        record.set("enable", enable);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    /**
     * Reads until read reports no more bytes and then closes the stream, so each download stream
     * is consumed and released here.
     */
    private static byte[] read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    void encryptionRoundTripsAndRejectsTamperedData() throws IOException {
        // The text must survive the round trip unchanged. Flipping the low bit of the first
        // decoded byte and re-encoding it must then make decrypt throw a RuntimeException with the
        // message "解密失败" instead of returning altered text.
        SecretUtil.EncryptionResult encrypted = SecretUtil.encrypt("营业收入 1,234.50");
        assertEquals("营业收入 1,234.50", SecretUtil.decrypt(encrypted));
        byte[] data = Base64.getDecoder().decode(encrypted.getEncryptedData());
        data[0] ^= 1;
        SecretUtil.EncryptionResult tampered = new SecretUtil.EncryptionResult(Base64.getEncoder().encodeToString(data));
        RuntimeException failure = assertThrows(RuntimeException.class, () -> SecretUtil.decrypt(tampered));
        assertEquals("解密失败", failure.getMessage());

        // The key pair SecretUtil reports must equal the rsa.public.key and rsa.private.key
        // properties in the crypto-keys.txt test resource, so the keys and that file have to
        // change together.
        Properties keys = new Properties();
        try (InputStream in = PlatformJobsTest.class.getResourceAsStream("/crypto-keys.txt")) {
            keys.load(in);
        }
        assertEquals(keys.getProperty("rsa.public.key"), SecretUtil.getPublicKey());
        assertEquals(keys.getProperty("rsa.private.key"), SecretUtil.getPrivateKey());
    }

    @Test
    void appCacheStoresJsonPerAccountWithExpiryAndHashes() throws InterruptedException {
        AppCacheUtil.put("k", "v");
        assertEquals("v", AppCacheUtil.get("k"));
        // A missing key returns the supplied default, here 5. A value stored as an Integer is read
        // back with the requested type.
        assertEquals(Integer.valueOf(5), AppCacheUtil.get("missing", Integer.class, 5));
        AppCacheUtil.put("n", 42);
        assertEquals(Integer.valueOf(42), AppCacheUtil.get("n", Integer.class));
        // A lifetime of 0, whether in seconds or in milliseconds, makes the value unreadable at
        // once rather than keeping it forever. The 1-second and 300-millisecond entries can still
        // be read right away and are checked again after the sleep at the end.
        AppCacheUtil.put("never", "x", 0);
        assertNull(AppCacheUtil.get("never"));
        AppCacheUtil.put("brief", "x", 1);
        assertEquals("x", AppCacheUtil.get("brief"));
        AppCacheUtil.put("briefMillis", "y", 300, TimeUnit.MILLISECONDS);
        assertEquals("y", AppCacheUtil.get("briefMillis"));
        AppCacheUtil.put("neverMillis", "y", 0, TimeUnit.MILLISECONDS);
        assertNull(AppCacheUtil.get("neverMillis"));
        // hput takes either a single field or a whole map, and both land in the same hash, so
        // hgetAll sees the two fields a and b.
        AppCacheUtil.hput("h", "a", "1");
        AppCacheUtil.hput("h", new HashMap<>(Collections.singletonMap("b", "2")));
        assertEquals("1", AppCacheUtil.hget("h", "a"));
        assertEquals(2, AppCacheUtil.hgetAll("h").size());

        // Entries are scoped by account: with the account set to "200" the key "k" is not found.
        // The test then sets account "100" and removes "k".
        RequestContext.get().setAccountId("200");
        assertNull(AppCacheUtil.get("k"));
        RequestContext.get().setAccountId("100");
        AppCacheUtil.remove("k");
        assertNull(AppCacheUtil.get("k"));
        // The cache key is the class name and the suffix joined by an underscore.
        assertEquals(AppCacheUtil.class.getName() + "_1", AppCacheUtil.getCacheKey(AppCacheUtil.class, "1"));

        // Sleeping 1100 ms outlasts both the 1-second and the 300-millisecond lifetimes.
        Thread.sleep(1100);
        assertNull(AppCacheUtil.get("brief"));
        assertNull(AppCacheUtil.get("briefMillis"));
    }

    @Test
    void localCacheKeepsObjectsAndChecksTheirType() {
        Object value = Arrays.asList(1, 2);
        LocalCacheUtil.put("t", "k", value);
        // The identity check shows the cache hands back the very object it was given. A typed get
        // returns null when the stored object is not of the requested type; it does not throw.
        assertTrue(value == LocalCacheUtil.get("t", "k"));
        assertNull(LocalCacheUtil.get("t", "k", String.class));
        LocalCacheUtil.remove("t", "k");
        assertNull(LocalCacheUtil.get("t", "k"));
    }

    @Test
    void systemConfigIsReadCachedAndRefreshed() {
        // A random code means no row exists yet, so the default is returned, and rows from earlier
        // runs cannot interfere.
        String code = "cfg-" + UUID.randomUUID();
        assertEquals("fallback", SysConfigServiceHelper.getConfigValue(code, "fallback"));
        config(code, "off", false);
        assertNull(SysConfigServiceHelper.getConfigValue(code));
        config(code, "v1", true);
        assertEquals("v1", SysConfigServiceHelper.getConfigValue(code, "fallback"));

        // The value is changed in the store directly, bypassing the helper. The helper keeps
        // answering "v1" from its cache until refreshConfigValueCache reloads it.
        DynamicObject record = BusinessDataServiceHelper.loadSingle("dfa_sysconfig", "value",
                new kd.bos.orm.query.QFilter("code", "=", code).and("enable", "=", true).toArray());
        record.set("value", "v2");
        SaveServiceHelper.save(new DynamicObject[]{record});
        assertEquals("v1", SysConfigServiceHelper.getConfigValue(code), "still cached");
        SysConfigServiceHelper.refreshConfigValueCache(code);
        assertEquals("v2", SysConfigServiceHelper.getConfigValue(code));
        // The cached copy lives in the app cache under "dfa_sys_config:" plus the code, and
        // removeConfigValueCache deletes that entry.
        SysConfigServiceHelper.removeConfigValueCache(code);
        assertNull(AppCacheUtil.get("dfa_sys_config:" + code));
    }

    @Test
    void userContextComesFromTheSessionOrTheRequest() {
        // First path: a JSON record under "dfa_user_session" in the request's global session
        // supplies the user. Its language "en" becomes Lang.en_US and is also set on the request
        // context. Its platform type becomes the source type, and this user is reported as both
        // overseas and a guest.
        String sessionId = UUID.randomUUID().toString();
        RequestContext.get().setGlobalSessionId(sessionId);
        SessionManager.setAttributeToSession(sessionId, "dfa_user_session",
                "{\"agent_user_id\":\"-1\",\"nickname\":\"guest\",\"platform_type\":\"h5\",\"language\":\"en\",\"overseas_user\":true}");
        UserCtx guest = UserCtx.get();
        assertEquals("-1", guest.getUserId());
        assertEquals("guest", guest.getUserName());
        assertEquals(Lang.en_US, guest.getLang());
        assertEquals(Lang.en_US, RequestContext.get().getLang());
        assertEquals("h5", guest.getUserSourceType());
        assertTrue(guest.getOverseasUser());
        assertTrue(guest.getGuestUser());

        // Second path: after both contexts are cleared there is no session record, so the user id
        // and name come from the request. The language comes from the session attribute
        // "language", where "zh-TW" maps to Lang.zh_TW, and the source type defaults to "default".
        RequestContext.remove();
        UserCtx.remove();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("张三");
        SessionManager.setAttributeToSession(RequestContext.get().getGlobalSessionId(), "language", "zh-TW");
        UserCtx user = UserCtx.get();
        assertEquals("7", user.getUserId());
        assertEquals("张三", user.getUserName());
        assertEquals(Lang.zh_TW, user.getLang());
        assertEquals("default", user.getUserSourceType());
        assertFalse(user.getGuestUser());

        // create rejects a blank user name with KDBizException.
        assertThrows(KDBizException.class, () -> UserCtx.create("7", " ", Lang.zh_CN, null, null, null));
    }

    @Test
    void localisedTextFollowsTheChatOutputLanguage() {
        // An en_US translation is registered, yet the Chinese default description is still
        // returned until a chat context exists for a user whose language is en_US.
        PromptWordCacheNew.setPromptWord("ComparisonType_2", Lang.en_US, "laver-dfa-common", "No comparison");
        assertEquals("不对比", ComparisonType.NO_COMPARISON.getDescription());
        UserCtx.create("7", "tom", Lang.en_US, "default", false, false);
        ChatRequest request = new ChatRequest();
        request.setSessionId("1");
        request.setProcessId("p");
        // Creating the chat context under the current request id for user 7 switches the
        // descriptions to the English text.
        ChatContext.create(RequestContext.get().getRequestId(), "7", null, request);
        assertEquals("No comparison", ComparisonType.NO_COMPARISON.getDescription());
        // loadKDString returns the given text when no resource project is named and returns "" for
        // null text. loadKDLang returns an empty result for an unknown scheme.
        assertEquals("原文", ResManagerCustom.loadKDString("原文", "x", null));
        assertEquals("", ResManagerCustom.loadKDString(null, "x", "laver-dfa-common"));
        assertTrue(LangHelper.loadKDLang("unknown-scheme").isEmpty());
    }

    @Test
    void uploadedFilesComeBackByTheirUrl() throws Exception {
        byte[] content = "报告内容".getBytes(StandardCharsets.UTF_8);
        // The upload returns a download URL that carries the attachment id in its fileId
        // parameter. The attachment row stores the file name, the type "docx" and a uid of
        // "rc-upload-" plus that id.
        String url = FileServiceUtil.uploadFile(new FileInfo("报告.docx", FileInfo.FileType.DOCX, new ByteArrayInputStream(content)));
        assertTrue(url.startsWith("http://localhost:8080/ierp/kapi/v2/kdtest/getdfafile?fileId="), url);
        String fileId = FileServiceUtil.getUrlParam(url, "fileId");
        DynamicObject attachment = BusinessDataServiceHelper.loadSingle(Long.parseLong(fileId), "bd_attachment");
        assertEquals("报告.docx", attachment.getString("name"));
        assertEquals("docx", attachment.getString("type"));
        assertEquals("rc-upload-" + fileId, attachment.getString("uid"));
        // The same bytes come back through the returned URL and through the url stored on the
        // attachment.
        assertArrayEquals(content, read(FileServiceUtil.downloadFileByFileId(url)));
        assertArrayEquals(content, read(FileServiceUtil.downloadFile(attachment.getString("url"))));
        // A URL with no fileId parameter makes the download throw KDException. getUrlParam returns
        // "" for a string it cannot parse, and a null FileInfo uploads nothing and returns null.
        assertThrows(KDException.class, () -> FileServiceUtil.downloadFileByFileId("http://localhost/x?other=1"));
        assertEquals("", FileServiceUtil.getUrlParam("not a url", "fileId"));
        assertNull(FileServiceUtil.uploadFile(null));

        // A second file is uploaded before the removal. After removeFile, the first file's stored
        // content and attachment row are gone, while this second file still downloads.
        String kept = FileServiceUtil.uploadFile(new FileInfo("附注.pdf", FileInfo.FileType.PDF, new ByteArrayInputStream(new byte[]{7})));
        FileServiceUtil.removeFile(url);
        assertThrows(KDException.class, () -> FileServiceUtil.downloadFile(attachment.getString("url")), "the stored file is gone");
        assertNull(BusinessDataServiceHelper.loadSingle(Long.parseLong(fileId), "bd_attachment"));
        assertThrows(KDException.class, () -> FileServiceUtil.downloadFileByFileId(url));
        assertArrayEquals(new byte[]{7}, read(FileServiceUtil.downloadFileByFileId(kept)));
    }

    @Test
    void temporaryLinksKeepTheFileIdAndExpire() throws InterruptedException {
        // The expiry config is set to 1 and the cache refreshed so that the new value is used at
        // once. The link entry is then gone after 1100 ms, which fits a one-second lifetime.
        config("report_expire_time", "1", true);
        SysConfigServiceHelper.refreshConfigValueCache("report_expire_time");
        // The link keeps the fileId, here 77, and adds a uuid parameter. Two cache entries are
        // keyed on that uuid and both start at "0". Only the "temp_file_dfa_" entry expires; the
        // download-count entry is still there after the sleep.
        String link = FileDownloadService.genTempFileUrl("http://h/kapi/v2/kdtest/getdfafile?fileId=77");
        assertEquals("77", FileDownloadService.extractFileIdFromUrl(link));
        String uuid = link.substring(link.indexOf("uuid=") + 5);
        assertEquals("0", AppCacheUtil.get("temp_file_dfa_" + uuid));
        assertEquals("0", AppCacheUtil.get("temp_file_dfa_download_times" + uuid));
        // extractFileIdFromUrl returns null both when the URL has no query and when the query has
        // no fileId.
        assertNull(FileDownloadService.extractFileIdFromUrl("http://h/x"));
        assertNull(FileDownloadService.extractFileIdFromUrl("http://h/x?a=1"));
        Thread.sleep(1100);
        assertNull(AppCacheUtil.get("temp_file_dfa_" + uuid));
        assertEquals("0", AppCacheUtil.get("temp_file_dfa_download_times" + uuid));
    }

    @Test
    void entityMetadataIsReadFromTheDefinition() {
        // Property names come back in definition order and include the entry entity. listEntry
        // returns only the entries.
        assertEquals(Arrays.asList("id", "billno", "amount", "useorg", "org", "entryentity"), DynamicObjectUtil.listPropertyName("test_bill"));
        assertEquals(Collections.singletonList("entryentity"),
                DynamicObjectUtil.listEntry("test_bill").stream().map(t -> t.getName()).collect(Collectors.toList()));
        // A field with a caption returns that caption, and the test expects the key itself for
        // "amount". An unknown field or a null object gives "".
        assertEquals("单据编号", DynamicObjectUtil.getDisplayName("test_bill", "billno"));
        assertEquals("amount", DynamicObjectUtil.getDisplayName("test_bill", "amount"));
        assertEquals("", DynamicObjectUtil.getDisplayName("test_bill", "nothing"));
        assertEquals("", DynamicObjectUtil.getDisplayName((DynamicObject) null, "billno"));
        // The header field "org" is displayed. "price" belongs to the entry, so checkDisplay is
        // false for it, and listPropertyNameTag prefixes it with the entry name.
        assertTrue(DynamicObjectUtil.checkDisplay("test_bill", "org"));
        assertFalse(DynamicObjectUtil.checkDisplay("test_bill", "price"));
        // For test_bill, "useorg" is returned even though the bill also has "org". For an entity
        // with no org field the result is null.
        assertEquals("useorg", DynamicObjectUtil.getOrgFieldTag("test_bill"));
        assertNull(DynamicObjectUtil.getOrgFieldTag("dfa_sysconfig"));
        assertEquals("entryentity.price", DynamicObjectUtil.listPropertyNameTag("test_bill", "price"));
        assertEquals("billno", DynamicObjectUtil.listPropertyNameTag("test_bill", "billno"));

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        bill.set("org", 5L);
        bill.set("billno", "B-1");
        bill.set("amount", new BigDecimal("1.5"));
        // Dirty properties are listed in definition order (billno, amount, org), not in the order
        // they were set, which put org first.
        assertEquals(Arrays.asList("billno", "amount", "org"), DynamicObjectUtil.listLastDirtyPropertyTag(bill));
    }

    @Test
    void permissionFollowsTheGrantedItems() {
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("perm_permitem");
        item.set("number", "view_report");
        SaveServiceHelper.save(new DynamicObject[]{item});
        DynamicObject grant = BusinessDataServiceHelper.newDynamicObject("perm_grant");
        grant.set("user", 1001L);
        grant.set("app", "dfa");
        grant.set("entity", "dfa_report");
        grant.set("permitem", item.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{grant});

        // Permission needs the grant's user, entity and item number to all match. The three
        // denials each change exactly one of them.
        assertTrue(ItemPermissionUtil.checkIfHasPermission(1001L, "dfa_report", "view_report"));
        assertFalse(ItemPermissionUtil.checkIfHasPermission(1002L, "dfa_report", "view_report"));
        assertFalse(ItemPermissionUtil.checkIfHasPermission(1001L, "dfa_other", "view_report"));
        assertFalse(ItemPermissionUtil.checkIfHasPermission(1001L, "dfa_report", "no_such_item"));
    }
}
