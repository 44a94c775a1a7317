/*
 * Adapts a byte-array token parser to strings: tokens are Base64-encoded after the underlying
 * parser serializes them, and strings are decoded before being passed to it. main builds a token,
 * encodes it with a CRC32-signed parser, decodes it back and prints both forms.
 */
package com.telnevan.app.token;

import java.util.Base64;
import java.util.UUID;

public class Base64TokenParser implements ITokenParser<String> {
	private ITokenParser<byte[]> underlyingParser;

	public static void main(String[] args) {
		Base64TokenParser parser = new Base64TokenParser(new Crc32SignedTokenParser("aabbccddeeff"));
		// Token is abstract, so an empty anonymous subclass is used; its protected setters are
		// reachable here from the same package.
		Token token = new Token(){};
		token.setAuth(111);
		token.setExpirationTime(1111111);
		token.setPeerId("AABBCCDDEEFF");
		token.setUserId(UUID.randomUUID().toString());
		token.setPlatform("0");
		
		System.out.println(token);
		
		String data = parser.parse(token);
		
		token = parser.parse(data);
		
		System.out.println(data);
		System.out.println(token);
	}

	public Base64TokenParser(ITokenParser<byte[]> underlyingParser) {
		super();
		this.underlyingParser = underlyingParser;
	}

	public ITokenParser<byte[]> getUnderlyingParser() {
		return underlyingParser;
	}

	@Override
	public Token parse(String tokenString) {
		// Invalid Base64 throws IllegalArgumentException here, before the underlying parser is
		// reached.
		byte[] bytes = Base64.getDecoder().decode(tokenString);
		return underlyingParser.parse(bytes);
	}

	@Override
	public String parse(Token token) {
		byte[] bytes = underlyingParser.parse(token);
		return Base64.getEncoder().encodeToString(bytes);
	}

	public void setUnderlyingParser(ITokenParser<byte[]> underlyingParser) {
		this.underlyingParser = underlyingParser;
	}

}
