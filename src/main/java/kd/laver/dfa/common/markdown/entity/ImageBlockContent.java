/*
 * Holds an image's url, width and height, all as strings.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;

public class ImageBlockContent implements BlockContent, Serializable {
    private String url;
    private String width;
    private String height;
}
