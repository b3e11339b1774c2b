/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.logging;

public interface Log {
    boolean isInfoEnabled();

    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void warn(String message, Throwable e);

    void warn(String format, Object... args);

    void error(String message, Throwable e);

    void error(String format, Object... args);
}
