/*
 * Pairs a code and a name from CodeName with a selected flag. When the object is built from an
 * existing CodeName, the flag is set by matching that entry's code against a chosen code.
 */
package kd.laver.dfa.common.entity;

import kd.laver.dfa.common.utils.StringUtils;

@SuppressWarnings("java:S116")
public class CodeNameSelect extends CodeName {

    private boolean select;

    public CodeNameSelect() {
    }

    /**
     * select is true only when selectCode is non-empty and equal to the code. With selectCode "A",
     * an entry with code "A" is selected and one with "B" is not; codeName must be non-null
     * because its getters are called.
     */
    public CodeNameSelect(CodeName codeName, String selectCode) {
        this(codeName.getCode(), codeName.getName(),
                StringUtils.isNotEmpty(selectCode) && selectCode.equals(codeName.getCode())
        );
    }

    public CodeNameSelect(String code, String name, boolean select) {
        super(code, name);
        this.select = select;
    }

    /**
     * True only when both inherited fields, code and name, are empty; one non-empty field makes
     * the entry non-empty.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(code) && StringUtils.isEmpty(name);
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
