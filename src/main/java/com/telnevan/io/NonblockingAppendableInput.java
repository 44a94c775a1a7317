/*
 * Decodes root objects from bytes that arrive in pieces. Callers append data into the buffer and
 * call readRootObject, which returns null when the data runs out and resumes from the same point
 * on the next call. Each typed read checks that enough bytes are buffered; if not, it sets the
 * Context result to false, consumes nothing and returns a placeholder. Coders being decoded sit on
 * a stack. When a root stalls, that stack is reversed into coderQueue so the next attempt pops the
 * outermost coder first, and each coder's readResume continues its nested reads. Partial byte
 * arrays and header progress are kept in fields until reset.
 */
package com.telnevan.io;

import com.telnevan.Consts;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IInput;
import com.telnevan.model.IResumableCoder;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NonblockingAppendableInput extends BufferBasedInput implements IAppendableInput
{
	/**
	 * -1 means the length prefix of the byte array in progress has not been read yet.
	 */
	private int byteSize = -1;
	private int bytesRead = 0;
	/**
	 * Starts at min(count, maxToRead) and grows as chunks arrive, so a large declared length is
	 * not allocated up front.
	 */
	private byte[] bytesArray = null;
	/**
	 * Counts the header bytes matched so far; it is kept across calls so the header search can
	 * resume.
	 */
	private int headerMatches = 0;
	/**
	 * True once a root has stalled after its header, so the next readRootObject skips the header.
	 */
	private boolean inReading = false;
	/**
	 * Holds coders whose readResume is in progress, with the outermost at the bottom.
	 */
	private MyStack<IResumableCoder> stack = new MyStack<IResumableCoder>(20);
	/**
	 * Holds stalled coders in outermost-first pop order; it is refilled by stack.reverse.
	 */
	private MyStack<IResumableCoder> coderQueue = new MyStack<IResumableCoder>(20);
	private Context context = new Context();

	public NonblockingAppendableInput(ICoderFactory coderFactory, int bufcapacity)
	{
		super(coderFactory, bufcapacity);
	}

	@Override
	public int append(IWriter writer) throws IOException
	{
		// compact moves unread bytes to the front and switches to write mode, so new data lands
		// after them; flip then restores read mode.
		buffer.compact();
		int read = writer.write(buffer);
		if (read < 0)
		{
			throw new EOFException("end of the session");
		}
		((Buffer) buffer).flip();
		return read;
	}

	@Override
	public int append(ByteBuffer in)
	{
		buffer.compact();
		int remaining = buffer.remaining();
		// Only what fits is copied. For example, with 10 bytes free and 30 offered, 10 are copied
		// and 10 is returned. Slicing caps the copy without changing the caller's buffer limit.
		if (in.remaining() > remaining)
		{
			in = in.slice();
			((Buffer) in).limit(remaining);
		}
		int copied = in.remaining();
		buffer.put(in);
		((Buffer) buffer).flip();
		return copied;
	}

	@Override
	public int append(byte[] in, int offset, int length) throws IOException
	{
		// The OR is negative if any of offset, length, the space after offset+length, or the int
		// sum offset+length is negative, which also catches overflow of the sum.
		if ((offset | length | (in.length - (length + offset)) | (offset + length)) < 0)
			throw new IndexOutOfBoundsException();
		buffer.compact();
		int remaining = buffer.remaining();
		// Returns less than length when the buffer lacks room.
		int realBytesToRead = Math.min(remaining, length);
		buffer.put(in, offset, realBytesToRead);
		((Buffer) buffer).flip();
		return realBytesToRead;
	}

	@Override
	protected void checkAvailable(int expected) throws IOException
	{
		throw new RuntimeException("this method is not supposed to be invoked here");
	}

	protected boolean checkAvailableResumable(int expected, Context context) throws IOException
	{
		// A read larger than the whole buffer could never be satisfied by appending, so it fails
		// here instead of waiting.
		if (expected > bufferSize)
		{
			throw new IOException("the input count(" + expected
					+ ") is bigger than the BUFFERSIZE,which is " + bufferSize);
		}
		// Nothing is consumed on a shortfall, so the same read can be retried once more data is
		// appended.
		if (buffer.remaining() < expected)
		{
			context.setResult(false);
			return false;
		}
		return true;
	}

	protected ICoder doReadRootObject() throws IOException
	{
		// On success, reset clears all resume state for the next root. On a stall, the coder stack
		// moves into coderQueue and inReading is set, so the next call comes straight back here.
		context.setResult(true);
		IResumableCoder coder = readObject(context);
		if (context.getResult() && coder != null)
		{
			reset();
			return coder;
		}
		else
		{
			// only store the internal state
			inReading = true;
			stack.reverse(coderQueue);
			return null;
		}
	}

	@Override
	public boolean readBoolean(Context context) throws IOException
	{
		if (!checkAvailableResumable(1, context))
		{
			return false;
		}
		return buffer.get() == 1;
	}

	@Override
	public byte readByte(Context context) throws IOException
	{
		if (!checkAvailableResumable(1, context))
		{
			// -1 is a placeholder and is also a valid byte, so callers must check context.
			return -1;
		}
		return buffer.get();
	}

	@Override
	public byte[] readBytes() throws IOException
	{
		// if the byteSize is -1,means we come here the first time,we have to read the length first;
		if (byteSize < 0)
		{
			int count = readInt();
			if (count == 0)
			{
				return new byte[0];
			}
			else
			{
				if (count < 0)
				{
					throw new IOException("invalid byte array length: " + count);
				}
				byteSize = count;
				bytesArray = new byte[Math.min(count, maxToRead)];
			}
		}
		while (bytesRead < byteSize)
		{
			int bytesToRead = Math.min(byteSize - bytesRead, maxToRead);
			checkAvailable(bytesToRead);
			ensureBytesCapacity(bytesRead + bytesToRead);
			buffer.get(bytesArray, bytesRead, bytesToRead);
			bytesRead += bytesToRead;
		}
		final byte[] result = bytesArray;
		bytesArray = null;
		byteSize = -1;
		bytesRead = 0;
		context.setResult(true);
		return result;
	}

	@Override
	public byte[] readBytes(Context context) throws IOException
	{
		// if the byteSize is -1,means we come here the first time,we have to read the length first;
		if (byteSize < 0)
		{
			int count = readInt(context);
			if (context.getResult())
			{
				if (count == 0)
				{
					return new byte[0];
				}
				else
				{
					if (count < 0)
					{
						throw new IOException("invalid byte array length: " + count);
					}
					byteSize = count;
					bytesArray = new byte[Math.min(count, maxToRead)];
				}
			}
			else
			{
				// Returning null with result false means the length prefix itself was short, and
				// nothing was consumed.
				return null;
			}
		}
		while (bytesRead < byteSize)
		{
			// Each chunk is at most maxToRead and is taken only once all of its bytes are
			// buffered. For example, byteSize 10000 with maxToRead 4096 reads 4096, 4096, then
			// 1808.
			int bytesToRead = Math.min(byteSize - bytesRead, maxToRead);
			if (checkAvailableResumable(bytesToRead, context))
			{
				ensureBytesCapacity(bytesRead + bytesToRead);
				buffer.get(bytesArray, bytesRead, bytesToRead);
				bytesRead += bytesToRead;
			}
			else
			{
				return null;
			}
		}
		final byte[] result = bytesArray;
		bytesArray = null;
		byteSize = -1;
		bytesRead = 0;
		return result;
	}

	/**
	 * Doubles the array but never beyond byteSize. For example, length 4096 and required 8192 give
	 * 8192; then required 10000 gives min(10000, 16384), which is 10000. The long casts keep the
	 * doubling from overflowing int.
	 */
	private void ensureBytesCapacity(int required)
	{
		if (bytesArray.length < required)
		{
			int newLength = (int) Math.min((long) byteSize,
					Math.max((long) bytesArray.length * 2, (long) required));
			bytesArray = Arrays.copyOf(bytesArray, newLength);
		}
	}

	@Override
	public double readDouble(Context context) throws IOException
	{
		if (!checkAvailableResumable(8, context))
		{
			return -1;
		}
		return buffer.getDouble();
	}

	@Override
	public float readFloat(Context context) throws IOException
	{
		if (!checkAvailableResumable(4, context))
		{
			return -1;
		}
		return buffer.getFloat();
	}

	@Override
	protected int readFromInput() throws IOException
	{
		// Bytes arrive only through append, so nothing is ever pulled here.
		return -1;
	}

	protected IResumableCoder readFromStack()
	{
		// Coders left by a stalled root are handed out before any new type id is read, so
		// readObject resumes them instead of creating new ones.
		if (!coderQueue.isEmpty())
		{
			return coderQueue.pop();
		}
		return null;
	}

	@Override
	protected void readHeader(IInput reader) throws IOException
	{
		throw new RuntimeException("this method is not supposed to be called here");
	}

	protected boolean readHeader(IAppendableInput reader, Context context) throws IOException
	{
		checkAvailableResumable(52 - headerMatches, this.context);
		if (this.context.getResult())
		{
			int length = header.length;
			// headerMatches survives a false return, so matching continues with the next appended
			// bytes.
			while (headerMatches < length)
			{
				byte b = reader.readByte(context);
				if (!this.context.getResult())
				{
					return false;
				}
				if (b == header[headerMatches])
				{
					headerMatches++;
				}
				else
				{
					// On a mismatch, matching goes on from the longest header prefix that ends
					// with the mismatched byte.
					headerMatches = matchedAfter(headerMatches, b);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int readInt(Context context) throws IOException
	{
		if (!checkAvailableResumable(4, context))
		{
			return -1;
		}
		return buffer.getInt();
	}

	@Override
	public long readLong(Context context) throws IOException
	{
		if (!checkAvailableResumable(8, context))
		{
			return -1;
		}
		return buffer.getLong();
	}

	@Override
	public IResumableCoder readObject(Context context) throws IOException
	{
		IResumableCoder result = readFromStack();
		if (result == null)
		{
			// A new object starts with an int type id. If the factory returns null for that id,
			// this method returns null while context still reports success.
			int type = readInt(context);
			if (!context.getResult())
			{
				return null;
			}
			ICoder coder = factory.create(type);
			if (coder == null)
			{
				return null;
			}
			if (coder instanceof IResumableCoder)
			{
				result = (IResumableCoder) coder;
			}
			else
			{
				throw new IOException(
						"unsupported type received in this Input,it has to implement IResumaleCoder inteface,"
								+ coder);
			}
		}
		// The coder is pushed before readResume so that, if it stalls, it stays on the stack
		// beneath any nested coders it started. Only a completed coder is popped.
		stack.push(result);
		result.readResume(this, context);
		if (context.getResult())
		{
			stack.pop();
			return result;
		}
		return null;
	}

	/**
	 * keep the internal state in this method
	 * also the instance variable(header) is not filled neither
	 */
	@Override
	public ICoder readRootObject() throws IOException
	{
		context.setResult(true);
		// A header is searched for only at the start of a root; after a stall, decoding resumes
		// without it.
		if (!inReading)
		{
			if (readHeader(this, context))
			{
				return doReadRootObject();
			}
		}
		else
		{
			return doReadRootObject();
		}
		return null;
	}

	@Override
	public String readString(Context context) throws IOException
	{
		byte[] bytes = readBytes(context);
		if (context.getResult())
		{
			// An empty array and a missing one both come back as null, so an empty string is never
			// returned.
			if (bytes == null || bytes.length == 0)
			{
				return null;
			}
			return new String(bytes, Consts.CHARSET);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Runs after each completed root. Because it also clears header progress, the next root must
	 * be preceded by its own header.
	 */
	public void reset()
	{
		coderQueue.clear();
		stack.clear();
		bytesArray = null;
		byteSize = -1;
		bytesRead = 0;
		headerMatches = 0;
		inReading = false;
	}

	/**
	 * A stack backed by an ArrayList, with a size counter kept next to the list. reverse lets two
	 * instances trade lists without copying.
	 */
	private static class MyStack<T>
	{
		private int size = 0;

		private int initalSize;

		private List<T> innerList;

		public MyStack(int initalSize)
		{
			this.initalSize = initalSize;
			innerList = new ArrayList<T>(initalSize);
		}

		public MyStack(List<T> list)
		{
			innerList = list;
		}

		public void clear()
		{
			innerList.clear();
			size = 0;
		}

		public boolean isEmpty()
		{
			return size == 0;
		}

		public T pop()
		{
			if (size > 0)
			{
				T result = innerList.remove(size - 1);
				size--;
				return result;
			}
			return null;
		}

		public void push(T t)
		{
			innerList.add(t);
			size++;
		}

		/**
		 * Hands this stack's reversed list to queue, takes queue's old list and sets this size to
		 * zero. For example, [root, child] becomes queue [child, root], so pop yields root first.
		 */
		public void reverse(MyStack<T> queue)
		{
			List<T> tempList = queue.innerList;
			Collections.reverse(innerList);
			queue.innerList = innerList;
			queue.size = size;
			innerList = tempList;
			size = 0;
		}

		public int size()
		{
			return size;
		}
	}
}
