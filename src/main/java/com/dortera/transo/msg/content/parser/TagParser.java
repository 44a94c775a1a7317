/*
 * Maps a node named "tag" to a Tag holding the node value, and other names to null; it implements
 * the raw IParser type, so its declared result is Element.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Tag;

/**
 * Tag 数据处理器
 */
public class TagParser implements IParser {
    @Override
    public Element parse(Node node) {
        if (!node.Name.equals("tag")) return null;
        return new Tag(node.getValue());
    }
}
