/*
 * Exercises Message's markup: parseContent turns bracket tags with key=value attributes into typed
 * elements, and text outside the tags becomes Text elements. Elements built in code write their
 * attributes back into markup, and convertContent followed by parseContent round-trips them.
 */
package com.dortera.transo.msg;

import android.app.Application;

import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Audio;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Location;
import com.dortera.transo.msg.content.element.Text;
import com.dortera.transo.msg.content.element.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTest {

    @Test
    public void markupBecomesElements() {
        // Six tags, one of each element type; the attributes become typed fields and the tag
        // bodies become sources.
        List<Element> list = Message.parseContent("[txt]hi+there[/txt][img w=10 h=20]p.jpg[/img]"
                + "[audio duration=3200]a.amr[/audio][video duration=9]v.mp4[/video][at userId=u7]Tom[/at]"
                + "[loc latitude=30.5 longitude=100.25 altitude=50.0]%E6%88%90%E9%83%BD[/loc]");
        assertEquals(6, list.size());
        // Tag bodies are URL-decoded, so the plus becomes a space.
        assertEquals("hi there", ((Text) list.get(0)).getSource());
        Image image = (Image) list.get(1);
        assertEquals(10, image.getWidth());
        assertEquals(20, image.getHeight());
        assertEquals(3200, ((Audio) list.get(2)).getDuration());
        assertEquals(9, ((Video) list.get(3)).getDuration());
        At at = (At) list.get(4);
        assertEquals("Tom", at.getSource());
        assertEquals("u7", at.getUserId());
        Location loc = (Location) list.get(5);
        // The percent-encoded location body is decoded to the text shown in the assert.
        assertEquals("成都", loc.getSource());
        // A delta of 0 demands exact values, which these binary-representable decimals allow.
        assertEquals(30.5, loc.getLatitude(), 0);
        assertEquals(100.25, loc.getLongitude(), 0);
        assertEquals(50.0, loc.getAltitude(), 0);
    }

    @Test
    public void elementsBuiltInCodeWriteTheirParameters() {
        Audio audio = new Audio("a.amr");
        audio.setDuration(3200);
        // Attributes set through setters appear inside the opening tag.
        assertEquals("[audio duration=3200]a.amr[/audio]", audio.toMessage());

        Image image = new Image("p.jpg");
        image.setWidth(10);
        image.setHeight(20);
        At at = new At("Tom");
        at.setUserId("u7");
        // Converting to markup and parsing again keeps the height and userId.
        List<Element> back = Message.parseContent(Message.convertContent(Arrays.<Element>asList(image, at)));
        assertEquals(20, ((Image) back.get(0)).getHeight());
        assertEquals("u7", ((At) back.get(1)).getUserId());
    }

    @Test
    public void textOutsideTagsIsKeptAsText() {
        // The trailing text, leading space included, becomes a Text element after the At.
        List<Element> list = Message.parseContent("[at userId=u1]Ann[/at] hello");
        assertEquals(2, list.size());
        assertTrue(list.get(1) instanceof Text);
        assertEquals(" hello", list.get(1).getSource());
    }

    @Test
    public void textBeforeAndBetweenTagsIsKept() {
        // Text before the first tag and between tags is kept, giving four elements.
        List<Element> list = Message.parseContent("Hi [at userId=u1]Ann[/at] and [at userId=u2]Bob[/at]");
        assertEquals(4, list.size());
        assertEquals("Hi ", list.get(0).getSource());
        assertEquals("Ann", list.get(1).getSource());
        assertEquals(" and ", list.get(2).getSource());
        assertEquals("Bob", list.get(3).getSource());
    }

    @Test
    public void oneCharacterAfterTheLastTagIsKept() {
        // A single character after the last tag is still kept as its own element.
        List<Element> list = Message.parseContent("[at userId=u1]Ann[/at]!");
        assertEquals(2, list.size());
        assertEquals("!", list.get(1).getSource());
    }
}
