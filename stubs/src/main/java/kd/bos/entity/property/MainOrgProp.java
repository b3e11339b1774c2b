/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
    public MainOrgProp(String name, String displayName) {
        super(name, displayName, "mainorg");
    }
}
