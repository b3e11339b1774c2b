/*
 * Marker type for the payload a DocumentBlock carries. It declares no methods.
 */
package kd.laver.dfa.common.markdown.entity;

public interface BlockContent {

}
