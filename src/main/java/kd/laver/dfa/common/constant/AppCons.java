/*
 * Collects application-wide constants (identifiers, table names, type codes, a placeholder token
 * and string flags) so callers share one definition instead of repeating literals.
 */
package kd.laver.dfa.common.constant;

public class AppCons {

    public static final String DB_KEY = "fi";

    /**
     * 应用云ID
     */
    public static final String CLOUD_ID = "laver";
    /**
     * 应用ID
     */
    public static final String APP_ID = "dfa";


    public static final String BIZ_APP_ID = "4RXC+MVDQDA+";

    /**
     * 控制界面显示逻辑的标识
     */
    public static final String DFA_CONTROL_TAG = "dfa_assistant";
    /**
     * 旗舰系统数据中心ID
     */
    public static final long FLAGSHIP_DATA_CENTER_ID = 1000;

    /**
     * 定量指标类型-数值
     */
    public static final String QUOTA_TYPE_NUMBER = "DB_03";

    /**
     * 评价模型表名
     */
    public static final String TABLE_EVALUTE_MODEL = "model_entity";

    /**
     * 中国健康度评级体系种子数据表
     */
    public static final String DFA_CHINA_EVALUATE_QUOTA = "dfa_health_evaluate_quota";

    /**
     * 全球健康度评级体系种子数据表
     */
    public static final String DFA_GLOBAL_EVALUATE_QUOTA = "dfa_global_evaluate_quota";

    /**
     * 百分比占位符
     */
    public static final String DATA_PLACE_HOLDER = "%data";

    /**
     * Flags are strings rather than booleans, "1" for true and "0" for false, so compare them with
     * equals and not with == or a boolean test.
     */
    public static final String TRUE = "1";

    public static final String FALSE = "0";

}
