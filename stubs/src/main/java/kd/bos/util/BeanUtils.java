/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.util;

public class BeanUtils {
    /**
     * A new instance of the class of that name.
     */
    public static Object getBean(String beanName) throws ReflectiveOperationException {
        return Class.forName(beanName).getDeclaredConstructor().newInstance();
    }
}
