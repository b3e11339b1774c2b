/*
 * A code paired with a name, set only through the two-argument constructor. There are no setters,
 * and the fields are protected so subclasses can reach them.
 */
package kd.laver.dfa.common.entity;

import java.io.Serializable;

/**
 * 编码、名称
 */
public class CodeName implements Serializable {

    protected String code;
    protected String name;

    public CodeName() {
    }

    public CodeName(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
