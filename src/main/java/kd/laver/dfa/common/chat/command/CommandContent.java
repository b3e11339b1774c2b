/*
 * Marker interface with no methods, only extending Serializable.
 */
package kd.laver.dfa.common.chat.command;

import java.io.Serializable;

public interface CommandContent extends Serializable {
}
