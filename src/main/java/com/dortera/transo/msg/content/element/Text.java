/*
 * A content element whose type string is always "txt", holding its raw source.
 */
package com.dortera.transo.msg.content.element;

/**
 * 文本类
 */

public class Text extends Element {

    public Text(String source) {
        super("txt", source);
    }
}
