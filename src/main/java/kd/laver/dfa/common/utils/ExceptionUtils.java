/*
 * Turns a throwable into a short message, unwrapping one InvocationTargetException layer so the
 * reflected method's own error is reported. A missing message falls back to the exception's class
 * name.
 */
package kd.laver.dfa.common.utils;

import java.lang.reflect.InvocationTargetException;

/**
 * 错误异常堆栈处理
 */
public class ExceptionUtils {
    private ExceptionUtils(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取异常的简单描述
     * @param ex 异常
     * @return message
     */
    public static String getRootCauseMessage(Throwable ex) {
        String message = StringUtils.getEmpty();
        if (ex == null) {
            return message;
        }
        // Only this wrapper type is unwrapped, and only one level; deeper causes are not followed.
        if (ex instanceof InvocationTargetException) {
            // 反射调用异常时，取被调用方法抛出的异常信息
            Throwable e = ((InvocationTargetException) ex).getTargetException();
            if (e != null) {
                message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            }
        }
        // Applies when the target was null or gave an empty message, or the exception was not a
        // reflection wrapper.
        if (StringUtils.isEmpty(message)) {
            message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();
        }
        return message;
    }


}
