/*
 * A content element whose type string is always "tag", holding its raw source.
 */
package com.dortera.transo.msg.content.element;

/**
 * tag 类
 */

public class Tag extends Element {

    public Tag(String source) {
        super("tag", source);
    }
}
