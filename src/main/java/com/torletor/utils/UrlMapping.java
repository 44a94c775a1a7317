/*
 * Rewrites URLs ending in .html into query-style paths using a table of regex rules. A singleton
 * holds two rules; map applies the first pattern found in HashMap iteration order.
 */
package com.torletor.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlMapping {
    private static final UrlMapping INSTANCE;

    static {
        Map<String, String> mappings = new HashMap<String, String>() {
            {
                put("user/detail/([^.]*)\\.html", "user/detail?user_id=$1");
                put("message/chat/([^.]*)\\.html", "message/chat?target_id=$1");
            }
        };

        INSTANCE = new UrlMapping(mappings);
    }

    public static UrlMapping getInstance() {
        return INSTANCE;
    }

    private Map<Pattern, String> patternMap = new HashMap<Pattern, String>();

    public UrlMapping(Map<String,String> map)
    {
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet)
        {
            patternMap.put(Pattern.compile(entry.getKey()), entry.getValue());
        }
    }

    // 用第一条匹配的规则改写url，匹配之后的部分不保留；都不匹配时原样返回
    public String map(String url)
    {
        for (Pattern p : patternMap.keySet())
        {
            Matcher matcher = p.matcher(url);
            if (matcher.find())
            {
                StringBuffer sb = new StringBuffer();
                // Text before the match is kept and $1 takes the captured id, so
                // a/user/detail/42.html becomes a/user/detail?user_id=42.
                matcher.appendReplacement(sb, patternMap.get(p));
                return sb.toString();
            }
        }
        return url;
    }

    public void register(String key, String value)
    {
        // Pattern has no value equality, so registering a regex that is already present adds a
        // second entry rather than replacing the first.
        patternMap.put(Pattern.compile(key), value);
    }

}
