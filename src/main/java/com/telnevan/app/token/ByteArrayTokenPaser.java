/*
 * Serializes tokens to a compact binary layout in ByteBuffer's big-endian order: platform, userId
 * and peerId as length-prefixed strings, then auth and expirationTime as 8-byte longs.
 * parse(byte[]) is final and goes through the overridable read, and parse(Token) through write, so
 * subclasses extend the layout by overriding those two. A read that throws yields a token marked
 * invalid instead of propagating. Parsed tokens are MyToken instances, which can also encode
 * themselves as ICoder objects.
 */
package com.telnevan.app.token;

import com.telnevan.Consts;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteArrayTokenPaser implements ITokenParser<byte[]>{
	@Override
	public final Token parse(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		MyToken token = new MyToken();
		try {
			read(token, bb);
		} catch (Exception e) {
			e.printStackTrace();
			token.setValid(false);
		}
		return token;
	}
	@Override
	public byte[] parse(Token token){
		// The length byte is read back unsigned, so each string must encode to at most 255 bytes;
		// the largest token is then 3*(1+255)+16 = 784 bytes, or 792 with a CRC32 trailer, well
		// inside 5120.
		ByteBuffer bb = ByteBuffer.allocate(5*1024);
		write(token, bb);
		
		// Flipping limits the copy below to the bytes actually written.
		bb.flip();
		
		byte[] data = new byte[bb.remaining()];
		bb.get(data);
		return data;
	}
	
	protected void read(Token token, ByteBuffer bb){
		token.setPlatform(readString(bb));
		token.setUserId(readString(bb));
		token.setPeerId(readString(bb));
		token.setAuth(bb.getLong());
		token.setExpirationTime(bb.getLong());
	}
	
	// strings are stored as a one-byte length followed by the bytes; empty reads back as null
	protected String readString(ByteBuffer bb){
		// Masking reads the byte unsigned, so 0xC8 gives 200, not -56.
		int length = bb.get() & 0xFF;
		if(length<=0){
			return null;
		}
		
		byte[] data = new byte[length];
		bb.get(data);
		return new String(data,Consts.CHARSET);
	}
	
	protected void write(Token token,ByteBuffer bb){
		writeString(token.getPlatform(), bb);
		writeString(token.getUserId(),bb);
		writeString(token.getPeerId(),bb);
		bb.putLong(token.getAuth());
		bb.putLong(token.getExpirationTime());
	}
	
	protected void writeString(String str,ByteBuffer bb){
		byte[] data;
		if(str!=null){
			 data = str.getBytes(Consts.CHARSET);
		}else{
			data = new byte[0];
		}
		// Null and "" both write length 0, so both read back as null.
		bb.put((byte)data.length);
		if(data.length>0){
			bb.put(data);
		}
	}

	/**
	 * fromToken copies every field except the valid flag. write emits the getHZHType tag before
	 * the fields, while read begins at the platform field.
	 */
	private static class MyToken extends Token implements ICoder {

		public static MyToken fromToken(Token token){
			MyToken my = new MyToken();
			my.setAuth(token.getAuth());
			my.setExpirationTime(token.getExpirationTime());
			my.setPeerId(token.getPeerId());
			my.setPlatform(token.getPlatform());
			my.setUserId(token.getUserId());
			return my;
		}
		@Override
		public ICoder clone() {
			try {
				return (MyToken) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getHZHType() {
			return 0xFFFFFF;
		}

		@Override
		public long objectId() {
			return 0;
		}

		@Override
		public void read(IInput input) throws IOException {
			this.setPlatform(input.readString());
			this.setUserId(input.readString());
			this.setPeerId(input.readString());
			this.setAuth(input.readLong());
			this.setExpirationTime(input.readLong());
		}

		@Override
		public void write(IOutput output) throws IOException {
			output.write(getHZHType());
			output.write(getPlatform());
			output.write(getUserId());
			output.write(getPeerId());
			output.write(getAuth());
			output.write(getExpirationTime());
		}
		
	}
}
