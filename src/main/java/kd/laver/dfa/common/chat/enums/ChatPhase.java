package kd.laver.dfa.common.chat.enums;

/**
 * 对话阶段
 *
 *
 */
public enum ChatPhase {

    /**
     * 正在排队中...
     */
    WAITING,
    /**
     * 正在调用AI解读数据...
     */
    THINKING,
    /**
     * 正在搜索相关报表
     */
    SUMMARYING,
    /**
     * 正常输出
     */
    MESSAGE

}
