/*
 * Builds an Image from a node named "img", using the node value as source and the w and h
 * parameters as width and height, each defaulting to 0; other names give null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Image;

/**
 * 图片数据处理器
 */
public class ImageParser implements IParser<Image> {
    @Override
    public Image parse(Node node) {
        if (!node.Name.equals("img")) return null;
        Image image = new Image(node.getValue());
        int w = node.getParamInt("w", 0);
        int h = node.getParamInt("h", 0);
        image.setWidth(w);
        image.setHeight(h);
        return image;
    }
}
