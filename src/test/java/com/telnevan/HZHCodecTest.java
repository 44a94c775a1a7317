/*
 * Round-trips values through the HZH binary codec. write sends each root through
 * BufferBasedStreamOutput into bytes, and read decodes the first root with
 * BuiltInTypesCoderFactory. The tests cover an event carrying a request with a nested map and
 * array, and annotation-driven bean mapping. They also check the frame header and skipping of
 * leading junk, a surrogate pair across a 512-char edge, and NonblockingAppendableInput returning
 * null until a whole frame is buffered.
 */
package com.telnevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnevan.io.BufferBasedStreamInput;
import com.telnevan.io.BufferBasedStreamOutput;
import com.telnevan.io.NonblockingAppendableInput;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHString;
import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.telnevan.model.utils.HZHUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HZHCodecTest {

    public static class Member {
        @HZHField("team_id")
        public long teamId;
        @HZHField("nick_name")
        private String nickName;
        public List<String> tags;
        public boolean captain;
        @HZHIgnore
        public String secret;

        public String getNickName() {
            return nickName;
        }
    }

    private static byte[] write(ICoder... roots) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IOutput output = new BufferBasedStreamOutput(bytes);
        for (ICoder root : roots) {
            output.writeRoot(root);
        }
        // Flushes before reading the byte array, so buffered output reaches it.
        output.flush();
        return bytes.toByteArray();
    }

    private static ICoder read(byte[] bytes) throws IOException {
        // Decodes only the first root, and any bytes after it are left unread.
        return new BufferBasedStreamInput(new BuiltInTypesCoderFactory(), new ByteArrayInputStream(bytes)).readRootObject();
    }

    private static HZHEvent requestEvent() {
        // 1L << 40 is 1,099,511,627,776, which is beyond the int range, so the round trip must
        // keep it as a long.
        HZHMap map = new HZHMap().put("name", "张三").put("age", 30).put("ok", true).put("big", 1L << 40);
        map.put("list", HZHArray.fromList(Arrays.asList(new HZHInt(1), new HZHString("b"))));
        HZHRequest request = new HZHRequest();
        request.setId(77L);
        request.setType("login");
        request.setData(map);
        // The token is the last argument; the assertions below read source "AD1" and token "tok"
        // back from the decoded event.
        HZHEvent event = HZHEvent.create(0x03010001, "AD1", request, null, "tok");
        event.setId(5L);
        return event;
    }

    private static void assertRequestEvent(ICoder coder) {
        HZHEvent event = (HZHEvent) coder;
        assertEquals(0x03010001, event.getType());
        assertEquals(5L, event.getId());
        assertEquals("AD1", event.getSource());
        assertEquals("tok", event.getToken());
        HZHRequest request = (HZHRequest) event.getData();
        assertEquals(77L, request.getId());
        assertEquals("login", request.getType());
        HZHMap map = (HZHMap) request.getData();
        assertEquals("张三", map.getString("name"));
        assertEquals(30, map.getInt("age"));
        assertTrue(map.getBoolean("ok"));
        assertEquals(1L << 40, map.getLong("big"));
        List<ICoder> list = ((HZHArray) map.get("list")).getValue();
        assertEquals(1, ((HZHInt) list.get(0)).getValue().intValue());
        assertEquals("b", ((HZHString) list.get(1)).getValue());
    }

    @Test
    public void eventWithRequestRoundTripsThroughStreams() throws IOException {
        assertRequestEvent(read(write(requestEvent())));
    }

    @Test
    public void annotatedBeanAndWrappersRoundTrip() throws Exception {
        Member m = new Member();
        m.teamId = 9;
        m.nickName = "队长";
        m.tags = Arrays.asList("a", "b");
        m.captain = true;
        m.secret = "x";
        HZHMap map = (HZHMap) read(write(HZHUtils.toMap(m)));
        assertEquals(9L, map.getLong("team_id"));
        assertEquals("队长", map.getString("nick_name"));
        assertTrue(!map.containsKey("secret"));

        Member back = (Member) HZHUtils.convertFromCoder(Member.class, map);
        assertEquals(9L, back.teamId);
        assertEquals("队长", back.getNickName());
        assertEquals(Arrays.asList("a", "b"), back.tags);
        assertTrue(back.captain);
        assertNull(back.secret);

        // coderize wraps the plain int 42, and convertFromCoder turns the decoded coder back into
        // an Integer.
        assertEquals(42, HZHUtils.convertFromCoder(Integer.class, read(write(HZHUtils.coderize(42)))));
    }

    @Test
    public void eachRootStartsWithMarkerAndReaderSkipsToIt() throws IOException {
        byte[] frame = write(new HZHString("hi"));
        // The frame starts with four 0xAA marker bytes followed by four fixed bytes, and both must
        // match.
        assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0, 0, 0x07, (byte) 0xD1 },
                Arrays.copyOf(frame, 8));
        // Three junk bytes, including a lone 0xAA, come before the frame. The reader must skip
        // them and still decode "hi".
        byte[] noisy = new byte[frame.length + 3];
        noisy[0] = 1;
        noisy[1] = (byte) 0xAA;
        noisy[2] = 5;
        System.arraycopy(frame, 0, noisy, 3, frame.length);
        assertEquals("hi", ((HZHString) read(noisy)).getValue());
    }

    @Test
    public void emojiAcrossEncoderChunkRoundTrips() throws IOException {
        char[] pad = new char[511];
        Arrays.fill(pad, 'a');
        // 511 'a' characters put the emoji's surrogate pair at char indexes 511 and 512,
        // straddling a 512-char boundary.
        String text = new String(pad) + "\uD83D\uDE00b";
        assertEquals(text, ((HZHString) read(write(new HZHString(text)))).getValue());
    }

    @Test
    public void nonblockingInputResumesAcrossSplitBuffers() throws IOException {
        byte[] bytes = write(requestEvent(), requestEvent());
        NonblockingAppendableInput input = new NonblockingAppendableInput(new BuiltInTypesCoderFactory(), 4096);
        // The two events are identical, so each frame is half of bytes. With 600 bytes, for
        // example, split is 100 and the first three appends bring the total to 100, 200, then 310.
        // The first frame ends at 300, so a root is only returned after the third append, and 10
        // bytes of the second frame wait for the final append.
        int split = bytes.length / 6;
        input.append(bytes, 0, split);
        assertNull(input.readRootObject());
        input.append(bytes, split, split);
        assertNull(input.readRootObject());
        input.append(bytes, 2 * split, split + 10);
        assertRequestEvent(input.readRootObject());
        assertNull(input.readRootObject());
        input.append(bytes, 3 * split + 10, bytes.length - 3 * split - 10);
        assertRequestEvent(input.readRootObject());
    }
}
