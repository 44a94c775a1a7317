/*
 * Builds a Video element from a node named "video", using the node value as source and the
 * duration parameter with a default of 0; other names give null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Video;

/**
 * 视频数据处理器
 */
public class VideoParser implements IParser<Video> {
    @Override
    public Video parse(Node node) {
        if (!node.Name.equals("video")) return null;
        Video video = new Video(node.getValue());
        long duration = node.getParamLong("duration", 0);
        video.setDuration(duration);
        return video;
    }
}
