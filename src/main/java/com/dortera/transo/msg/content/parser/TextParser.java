/*
 * Maps a node named "txt" to a Text element holding the node value, and returns null for any other
 * node name.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Text;

/**
 * 文本数据处理器
 */

public class TextParser implements IParser<Text> {
    @Override
    public Text parse(Node node) {
        if (!node.Name.equals("txt")) return null;
        return new Text(node.getValue());
    }
}
