/*
 * Represents one tag of the content markup as a name, a decoded value and optional string
 * parameters, and converts between that form, its text and Element objects. parse reads one tag
 * slice from NodeTokenizer, and convertToNodeString writes an element back as bracketed text. The
 * typed getters read parameters and fall back to a default.
 */
package com.dortera.transo.msg.content;

import android.text.TextUtils;

import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Node implements Constants {
    public static final String CHARSET = "UTF-8";
    public final String Name;
    private String mValue;
    /**
     * Created lazily by putParams; it stays null for a tag without parameters, which every getter
     * treats as all keys missing.
     */
    private Map<String, Object> mParams;

    public Node(String type) {
        this.Name = type;
    }

    public Node(Element e) {
        this.Name = e.Type;
        this.setValue(e.getSource());
        mParams = e.getParamsMap();
    }

    /**
     * Builds [type k=v ...]value[/type], with parameters in the map's iteration order. Example:
     * Type img, source a b, no params and urlEncode true give [img]a+b[/img]; a null source gives
     * an empty body.
     */
    public static String convertToNodeString(Element e, boolean urlEncode) {
        String value = e.getSource(), paramText = "";

        if (value == null)
            value = "";
        if (urlEncode) {
            try {
                value = URLEncoder.encode(value, CHARSET);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        final Map<String, Object> params;
        if ((params = e.getParamsMap()) != null) {
            if (params.size() > 0) {
                for (String key : params.keySet())
                    paramText += " " + key + "=" + params.get(key);
            }
        }
        return REGION_START + e.Type + paramText + REGION_END + value + REGION_START
                + SLASH + e.Type + REGION_END;
    }

    /**
     * Example: [video duration=3200]abc[/video, as the tokenizer passes it, gives name video,
     * value abc after URL decoding, and param duration=3200. Content lacking '[', or whose first
     * ']' does not come after the first '[', becomes a plain Text node instead.
     */
    public static Node parse(String content) {
        content = content.trim();
        int i = content.indexOf(REGION_START), j = content.indexOf(REGION_END);
        if (i < 0 || j <= i)
            return new Node(new Text(content));
        final String nodeDescriber = content.substring(i + 1, j).trim();//标签内容
        content = content.substring(j + 1).trim();//去掉标签和空格剩余的部分

        String[] arr = nodeDescriber.split(SPACE);//以空格分割，[标签名称 参数=值 ...]
        final Node node = new Node(arr[0].trim());//标签名称
        // The body stops at the next '[', which starts the closing tag, or runs to the end if
        // there is none.
        final int valueEnd = content.indexOf(REGION_START);
        final String value = valueEnd >= 0 ? content.substring(0, valueEnd) : content;//结束标签之前的消息体
        String v = value;
        try {
            v = URLDecoder.decode(value, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        node.setValue(v);//设置内容部分

        if (arr.length > 1) {
            for (int k = 1; k < arr.length; k++) {
                // Tokens without '=', including empty ones from repeated spaces, are skipped; for
                // a=b=c only a=b is kept, and the value is not trimmed.
                String[] pair = arr[k].split(EQUAL);
                if (pair.length > 1)
                    node.putParams(pair[0].trim(), pair[1]);
            }
        }
        return node;
    }

    public boolean contains(String key) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return false;
            return mParams.containsKey(key);
        }
        return false;
    }

    public boolean getParamBoolean(String key, boolean defaultValue) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return defaultValue;
            // A present but empty value falls back to the default; any other text goes to
            // parseBoolean, so anything but true, in any case, gives false.
            String v = String.valueOf(mParams.get(key));
            if (!TextUtils.isEmpty(v))
                return Boolean.parseBoolean(v);
        }
        return defaultValue;
    }

    public double getParamDouble(String key, double defaultValue) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return defaultValue;
            String v = String.valueOf(mParams.get(key));
            if (!TextUtils.isEmpty(v))
                return Double.parseDouble(v);
        }
        return defaultValue;
    }

    public float getParamFloat(String key, float defaultValue) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return defaultValue;
            String v = String.valueOf(mParams.get(key));
            if (!TextUtils.isEmpty(v))
                return Float.parseFloat(v);
        }
        return defaultValue;
    }

    public int getParamInt(String key, int defaultValue) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return defaultValue;
            String v = String.valueOf(mParams.get(key));
            if (!TextUtils.isEmpty(v))
                return Integer.parseInt(v);
        }
        return defaultValue;
    }

    public long getParamLong(String key, long defaultValue) {
        if (mParams != null) {
            if (!mParams.containsKey(key))
                return defaultValue;
            String v = String.valueOf(mParams.get(key));
            if (!TextUtils.isEmpty(v))
                return Long.parseLong(v);
        }
        return defaultValue;
    }

    public String getParamString(String key) {
        if (mParams != null) {
            return String.valueOf(mParams.get(key));
        } else
            return null;
    }

    public Map<String, Object> getParams() {
        return this.mParams;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Values are stored as strings, which is why the getters convert through String.valueOf before
     * parsing.
     */
    public void putParams(String key, String v) {
        if (mParams == null)
            mParams = new HashMap<String, Object>();
        mParams.put(key, v);
    }

    public void setValue(String v) {
        this.mValue = v;
    }

    @Override
    public String toString() {
        return "Node{" +
                "Name='" + Name + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mParams=" + mParams +
                '}';
    }
}
