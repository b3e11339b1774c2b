package kd.laver.dfa.common.enums;

/**
 * 场景活动类型
 *
 */
public enum ActivityType {
    /**弹出框*/
    POPUP,
    
    /**场景入口*/
    BANNER,
    
    /**任务*/
    TASK,
    
    /**权益*/
    REWARD,
}
