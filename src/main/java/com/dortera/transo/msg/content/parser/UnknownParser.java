/*
 * Wraps any node, whatever its name, in an Unknown element carrying the node value and the node's
 * parameter map; unlike the other parsers it never returns null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Unknown;

/**
 * 未知数据处理器
 */
public class UnknownParser implements IParser<Unknown> {
    @Override
    public Unknown parse(Node node) {
        Unknown unknown = new Unknown(node.getValue());
        unknown.setParamsMap(node.getParams());
        return unknown;
    }
}
