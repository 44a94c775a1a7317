package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Constants;
import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Element;

/**
 * 数据解析接口
 */
public interface IParser<T extends Element> extends Constants {
    /**
     * @param node 待解析节点
     * @return 解析结果，节点类型不匹配时为 null
     */
    T parse(Node node);
}
