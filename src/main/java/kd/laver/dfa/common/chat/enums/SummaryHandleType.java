/*
 * Lists three ways a summary may be pushed or withheld.
 */
package kd.laver.dfa.common.chat.enums;

/**
 * 总结处理方式
 *
 *
 */
public enum SummaryHandleType {

    QuartPush,

    NotPush,

    Push,

}
