/*
 * Turns a node named "at" into an At element, using the node value and its userId parameter; any
 * other node name yields null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.At;

/**
 * At 数据处理器
 */
public class AtParser implements IParser<At> {
    @Override
    public At parse(Node node) {
        if (!node.Name.equals("at")) return null;
        At at = new At(node.getValue());
        String uid = node.getParamString("userId");
        at.setUserId(uid);
        return at;
    }
}
