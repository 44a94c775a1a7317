/*
 * Converts between a message's bracket-tagged content string and a list of Element objects, and
 * keeps that list as the message body. parseContent walks the string with NodeTokenizer and hands
 * each Node to a fixed chain of parsers. convertContent goes back by joining each element's
 * toMessage output. setContent and getContent run these two routines on the stored list, so the
 * list, not the string, is the state a message holds.
 */
package com.dortera.transo.msg;

import android.util.Log;

import com.telnevan.util.StringUtils;
import com.dortera.transo.msg.content.Constants;
import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.NodeTokenizer;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.parser.AtParser;
import com.dortera.transo.msg.content.parser.AudioParser;
import com.dortera.transo.msg.content.parser.IParser;
import com.dortera.transo.msg.content.parser.ImageParser;
import com.dortera.transo.msg.content.parser.LocationParser;
import com.dortera.transo.msg.content.parser.TagParser;
import com.dortera.transo.msg.content.parser.TextParser;
import com.dortera.transo.msg.content.parser.UnknownParser;
import com.dortera.transo.msg.content.parser.VideoParser;

import java.util.ArrayList;
import java.util.List;

public abstract class Message implements Constants {
    private static final String TAG = "Message";

    /**
     * Order matters: parseContent offers each node to these parsers front to back and keeps the
     * first non-null result, so a general parser placed before a specific one would hide it.
     */
    private static final IParser[] PARSERS = {new AtParser(), new TextParser(),
            new ImageParser(), new AudioParser(), new VideoParser(),
            new TagParser(), new LocationParser(), new UnknownParser()};

    /**
     * Returns null, not an empty string, for a null or empty list; otherwise returns the
     * concatenation of each element's toMessage output in list order.
     */
    public static String convertContent(List<Element> c) {
        if (c != null && c.size() > 0) {
            int i, size = c.size();
            String content = "";
            for (i = 0; i < size; i++)
                content += c.get(i).toMessage();
            return content;
        } else {
            return null;
        }
    }

    /**
     * Round-trips a sample string through parseContent and convertContent and prints what comes
     * back.
     */
    public static void main(String[] args) {
        String content = "[txt]%E8%B7%B3%E5%87%BA%E6%80%9D%E7%BB%B4%E7%9A%84%E7%89%A2%E7%AC%BCTo+think+out+of+box%21[/txt]"
                + "[video duration=3200]http%3A%2F%2Fxxxx.mp4[/video]"
                + "[audio duration=3200]http%3A%2F%2Fxxxx.amr[/audio]"
                + "[img]http%3Axxxx.jpg[/img]"
                + "loc altitude=50.0 latitude=30.12005 longitude=100.25486]%E6%88%90%E9%83%BD%E5%B8%82%E9%AB%98%E6%96%B0%E5%8C%BA userId=a654daf654ddf46d5]%E4%BC%9A%E9%A3%9E%E7%9A%84%E9%B1%BC";
        content = convertContent(parseContent(content));
        System.out.println(content);
    }

    public static List<Element> parseContent(String content) {
        final List<Element> contentList = new ArrayList<Element>();
        Element e = null;
        final NodeTokenizer tokenizer = new NodeTokenizer(content);
        Node node;
        for (; (node = tokenizer.nextNode()) != null; ) {
            // the first parser that accepts the node wins
            for (IParser parser : PARSERS) {
                if (null != (e = parser.parse(node))) {
                    contentList.add(e);
                    break;
                }
            }
            // e is null here only when every parser returned null for this node; such nodes are
            // logged and left out of the list.
            if (e == null)
                Log.w(TAG, "Fail to translate: " + node);
        }
        return contentList;
    }

    private List<Element> mContentList;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getContent() {
        return convertContent(mContentList);
    }

    public List<Element> getContentList() {
        return mContentList;
    }

    public void setContent(String content) {
        // An empty string clears the list, so getContent then returns null.
        if (StringUtils.isEmpty(content))
            mContentList = null;
        else
            this.mContentList = parseContent(content);
    }

    public void setContentList(List<Element> c) {
        this.mContentList = c;
    }
}
