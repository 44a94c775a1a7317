/*
 * Encodes tokens as "userId=..&auth=..&expiration=..&peerId=.." and parses that form back into a
 * MyToken. Platform is neither written nor read. Unknown keys are ignored, and pairs that do not
 * split into exactly two parts are skipped. Null string fields are written as the text "null" and
 * read back as that text.
 */
package com.telnevan.app.token;

import com.telnevan.util.StringUtils;

class StringTokenParser implements ITokenParser<String> {
	protected static class MyToken extends Token {
	}

	protected void fillToken(MyToken token, String key, String value) {
		if ("userId".equals(key)) {
			token.setUserId(value);
		} else if ("auth".equals(key)) {
			// An unparseable auth falls back to 0.
			token.setAuth(StringUtils.getLong(value, 0L));
		} else if ("expiration".equals(key)) {
			token.setExpirationTime(StringUtils.getLong(value));
		} else if ("peerId".equals(key)) {
			token.setPeerId(value);
		}
	}

	@Override
	public Token parse(String token) {
		return parseToken(token);
	}

	@Override
	public String parse(Token token) {
		StringBuffer sb = new StringBuffer();
		sb.append("userId=" + token.getUserId()).append("&auth=" + token.getAuth())
				.append("&expiration=" + token.getExpirationTime()).append("&peerId=" + token.getPeerId());
		return sb.toString();
	}

	protected Token parseToken(String token) {
		MyToken rv = new MyToken();
		String[] keyValues = token.split("&");
		for (String keyValue : keyValues) {
			// "a=b=c" splits into three parts and "peerId=" into one, since split drops trailing
			// empty strings; both are skipped.
			String[] kv = keyValue.split("=");
			if (kv.length == 2) {
				fillToken(rv, kv[0], kv[1]);
			}
		}
		return rv;
	}
}
