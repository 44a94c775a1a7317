/*
 * Builds an Audio element from a node named "audio", using the node value as source and the
 * duration parameter with a default of 0; other names give null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Audio;

/**
 * 音频数据处理器
 */
public class AudioParser implements IParser<Audio> {
    @Override
    public Audio parse(Node node) {
        if (!node.Name.equals("audio")) return null;
        Audio audio = new Audio(node.getValue());
        long duration = node.getParamLong("duration", 0);
        audio.setDuration(duration);
        return audio;
    }
}
