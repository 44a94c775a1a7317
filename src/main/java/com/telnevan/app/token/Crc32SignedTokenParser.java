/*
 * Adds an 8-byte CRC32 trailer to the binary token layout. write computes the checksum over the
 * serialized fields followed by the bytes of the variant string and appends it. read parses the
 * fields, reads the trailer, recomputes the checksum the same way and sets the token's valid flag
 * from the comparison, so a token only verifies with the same variant.
 */
package com.telnevan.app.token;

import com.telnevan.Consts;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class Crc32SignedTokenParser extends ByteArrayTokenPaser{
	/**
	 * The variant must be non-null, since setVariant encodes it immediately.
	 */
	public Crc32SignedTokenParser(String variant) {
		super();
		setVariant(variant);
	}

	private String variant;
	private byte[] variantBytes;

	public String getVariant() {
		return variant;
	}

	@Override
	protected void read(Token token,ByteBuffer bb) {
		super.read(token,bb);
		// CRC32 values fit in the low 32 bits, so the long holds them without sign issues.
		long crc32 = bb.getLong();
		
		// the checksum covers every byte except the trailing 8-byte checksum, plus the variant
		CRC32 crc32Value = new CRC32();
		// The range uses capacity, so the array must be exactly the fields plus the trailer, as
		// parse(Token) produces; extra trailing bytes would change the checksum.
		crc32Value.update(bb.array(),0,bb.capacity()-8);
		crc32Value.update(variantBytes);
		
		token.setValid(crc32Value.getValue()==crc32?true:false);
	}
	public void setVariant(String variant) {
		this.variant = variant;
		this.variantBytes = variant.getBytes(Consts.CHARSET);
	}

	@Override
	protected void write(Token token, ByteBuffer bb) {
		super.write(token, bb);
		CRC32 crc32 = new CRC32();
		// Position equals the number of field bytes written so far, matching capacity minus 8 on
		// the read side.
		crc32.update(bb.array(),0,bb.position());
		crc32.update(variantBytes);
		bb.putLong(crc32.getValue());
	}
	
}
