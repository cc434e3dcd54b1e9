package com.qualatec.cloudcampus.net.protocol;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TTransportException;

import com.qualatec.appframework.util.DebugConfig;

public class ThriftMessageUtil {
	/**
	 * Initial capacity only; the memory buffer grows to fit longer messages when writing. A read
	 * buffer is sized to its message, since the transport refuses to read past its known size.
	 */
	private static final int BUFFER_SIZE = 32;

	private static TMemoryBuffer newBuffer(int size) {
		try {
			return new TMemoryBuffer(size);
		} catch (TTransportException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 反序列化thrift对象
	 * @param data	二进制
	 * @param cls	thrift对象类型
	 * @return	T的实例对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends TBase> T deserialize(byte[] data, Class<T> cls) {
		// Returns null when instantiation or reading fails, so callers must check the result.
		TMemoryBuffer buffer = newBuffer(data == null ? BUFFER_SIZE : data.length);
		TBinaryProtocol protocol = new TBinaryProtocol(buffer);
		T t = null;
		try {
			buffer.write(data);
			t = cls.newInstance();
			t.read(protocol);
		} catch (OutOfMemoryError e1){
			// Out of memory is rethrown only in debug builds; otherwise it is logged and null is
			// returned.
			if(DebugConfig.isDebug()){
				throw e1;
			}else{
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			buffer.close();
		}
		return t;
	}

	/**
	 * 序列化thrift请求对象
	 * @param tBase	任意thrift请求对象
	 * @return	ByteBuffer
	 */
	public static ByteBuffer serialize(TBase tBase) {
		ByteBuffer bb = null;
		if (tBase != null) {
			TMemoryBuffer buffer = newBuffer(BUFFER_SIZE);
			TBinaryProtocol protocol = new TBinaryProtocol(buffer);
			try {
				tBase.write(protocol);
			} catch (TException e) {
				e.printStackTrace();
			} finally {
				buffer.close();
			}
			// The backing array can be longer than the bytes written, so only length() bytes are
			// exposed.
			byte[] data = buffer.getArray();
			bb = ByteBuffer.wrap(data, 0, buffer.length());
		}
		return bb;
	}

	/**
	 * 对序列化过后的字节数组加包头
	 * @param data	thrift产生的序列化数组
	 * @return	加上12字节包头后的数组
	 */
	public static byte[] prependHeader(byte[] data) {
		byte[] header = PackageFramer.wrapPacket(data);
		// Assumes a 12-byte header. A longer one overflows the buffer, and a shorter one leaves
		// zeros after the data.
		ByteBuffer bb = ByteBuffer.allocate(data.length + 12);
		bb.put(header).put(data);
		return bb.array();
	}

	/**
	 * 删除包头字节
	 * @param data	待去除业务数据中的12字节数组
	 * @return	去除包头后的字节数组
	 */
	public static byte[] stripHeader(byte[] data) {
		// Null input, or input shorter than the header, is returned unchanged. For example, 20
		// bytes in gives 8 bytes out.
		if (data == null || data.length < 12) {
			return data;
		} else {
			byte[] dst = new byte[data.length - 12];
			ByteBuffer.wrap(data, 12, dst.length).get(dst);
			return dst;
		}
	}
}
