/*
 * Keeps the current user's identity, language, source type and overseas/guest flags per thread.
 * get() returns the thread's context and builds it lazily on first access. It uses the JSON user
 * record stored in the session under "dfa_user_session", or the platform request context when that
 * record is blank. create and set install a context explicitly. remove clears the slot, and
 * because the ThreadLocal outlives a task on a reused thread, the next get() on that thread
 * returns whatever was left there.
 */
package kd.laver.dfa.common.user;

import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SessionManager;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.enums.UserSourceType;
import kd.laver.dfa.common.lang.UserLanguage;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.utils.StringUtils;

/**
 * 用户上下文
 */
public class UserCtx {
    private static final Log log = LogFactory.getLog(UserCtx.class);

    /**
     * Stored as text; the lazy path converts the numeric ids to strings.
     */
    private String userId; // 用户id
    private String userName;
    private Lang lang;
    private String userSourceType;
    /**
     * Boxed flags: the public constructor and setters accept null, while the session paths always
     * supply true or false.
     */
    private Boolean overseasUser; // 海外用户
    private Boolean guestUser; // 游客（用户id为-1）

    /**
     * Has no initial value, so an unset thread reads null here, and get() treats that as the
     * signal to build a default.
     */
    private static final ThreadLocal<UserCtx> CURRENT = new ThreadLocal<UserCtx>();

    public UserCtx(String userId, String userName, Lang lang, String userSourceType, Boolean overseasUser, Boolean guestUser) {
        this.userId = userId;
        this.userName = userName;
        this.lang = lang;
        this.userSourceType = userSourceType;
        this.overseasUser = overseasUser;
        this.guestUser = guestUser;
    }

    /**
     * 创建用户上下文对象
     */
    public static void create(String userId, String userName, Lang lang, String userSourceType, Boolean  overseasUser, Boolean guestUser) {
        // Id and name must be non-blank or a localized business exception is thrown before
        // anything is stored. Language, source type and flags may be null.
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(userName)) {
            throw new KDBizException(ResManagerCustom.loadKDString("用户上下文创建失败，用户信息为空", "UserCtx_0", "laver-dfa-common"));
        }
        UserCtx userCtx = new UserCtx(userId, userName, lang, userSourceType, overseasUser, guestUser);
        // Replaces any context already on this thread.
        CURRENT.set(userCtx);
    }

    /**
     * 从会话中获取默认用户上下文
     */
    private static UserCtx getDefault() {
        // The session attribute is looked up by the request's global session id, so this requires
        // a RequestContext on the current thread.
        String userInfo = SessionManager.getAttributeFromSession(RequestContext.get().getGlobalSessionId(), "dfa_user_session");
        log.info("UserCtx_sessionId_dfa:{}, UserCtx_dfa:{}", RequestContext.get().getGlobalSessionId() + "_dfa", userInfo);
        if (StringUtils.isBlank(userInfo)) {
            // 会话中无用户信息时，直接从bos请求上下文中获取
            String langTag = SessionManager.getAttributeFromSession(RequestContext.get().getGlobalSessionId(), "language");
            // Fallback path: id and name come from the request context, language from the
            // session's "language" attribute, source type is the default, and both flags are
            // false. Unlike the JSON path, this path does not change the request context's
            // language.
            return new UserCtx(String.valueOf(RequestContext.get().getCurrUserId()), RequestContext.get().getUserName(), Lang.from(langTag), UserSourceType.DEFAULT.getValue(), false, false);
        }
        JsonObject jsonObject = JsonObject.parse(userInfo);
        // The id must parse as a long; a missing or non-numeric "agent_user_id" throws
        // NumberFormatException out of get().
        long userId = Long.parseLong(jsonObject.getString("agent_user_id"));
        String userName = jsonObject.getString("nickname");
        String platformType = jsonObject.getString("platform_type"); // 来源平台类型
        String language = jsonObject.getString("language");
        // An absent "overseas_user" counts as false.
        Boolean overseasUser = Optional.ofNullable(jsonObject.getBoolean("overseas_user")).orElse(Boolean.FALSE);

        UserLanguage userLanguage = UserLanguage.getByCode(language);
        Lang lang = Lang.from(userLanguage.getLanguageTag());
        // If getByValue finds no match and returns null, the DEFAULT source type is used.
        String userSourceType = Optional.ofNullable(UserSourceType.getByValue(platformType)).orElse(UserSourceType.DEFAULT).getValue();
        // 初始化语言上下文
        RequestContext.get().setLang(lang);
        // Guest status is derived only from the id, e.g. "agent_user_id" of "-1" gives guestUser
        // true.
        Boolean guestUser = (userId == -1L);
        log.info("UserCtx_user_id:{}", userId);
        return new UserCtx(String.valueOf(userId), userName, lang, userSourceType, overseasUser, guestUser);
    }

    /**
     * After the first call the same instance is returned until set() or remove() replaces it.
     */
    public static UserCtx get() {
        if (null == CURRENT.get()) {
            CURRENT.set(getDefault());
        }
        return CURRENT.get();
    }

    /**
     * 设置系统当前用户上下文
     */
    public static void set(UserCtx ctx) {
        // Passing null makes the next get() rebuild the context from the session.
        CURRENT.set(ctx);
    }

    /**
     * Clears this thread's slot entirely; the next get() rebuilds from the session.
     */
    public static void remove() {
        CURRENT.remove();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getUserSourceType() {
        return userSourceType;
    }

    public void setUserSourceType(String userSourceType) {
        this.userSourceType = userSourceType;
    }

    public Boolean getOverseasUser() {
        return overseasUser;
    }

    public void setOverseasUser(Boolean overseasUser) {
        this.overseasUser = overseasUser;
    }

    public Boolean getGuestUser() {
        return guestUser;
    }

    public void setGuestUser(Boolean guestUser) {
        this.guestUser = guestUser;
    }
}
