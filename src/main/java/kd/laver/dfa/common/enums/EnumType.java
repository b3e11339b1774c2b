/*
 * Contract for serializable enum-like types exposing a name and a value.
 */
package kd.laver.dfa.common.enums;

import java.io.Serializable;

public interface EnumType extends Serializable {

    public String getName();
    public String getValue();
}
