/*
 * Builds and reads a 12-byte big-endian frame header holding a version, a reserved word and the
 * total frame length.
 */
package com.qualatec.cloudcampus.net.protocol;

import java.nio.ByteBuffer;

public class PackageFramer
{
    public static final int HEADER_LENGTH = 12;
    public static final int VERSION = 1;
    public static final int RESERVED = 0;

    /**
     * Returns only the header, not the header plus the body. The length counts both, so a 100-byte
     * body gives 112, and a null body yields an empty array.
     */
    public static byte[] wrapPacket(byte[] body)
    {
        byte[] header;
        if(body != null)
        {
            ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_LENGTH);
            int totalLength = body.length + HEADER_LENGTH;

            headerBuffer.putInt(0, VERSION)
                    .putInt(4, RESERVED)
                    .putInt(8, totalLength);
            header = headerBuffer.array();
        } else
        {
            header = new byte[0];
        }

        return header;
    }

    /**
     * Reads the length at offset 8, or returns -1 for null or a header that is not exactly 12
     * bytes.
     */
    public static int readLength(byte[] header)
    {
        int ret = -1;
        if(header != null && header.length == HEADER_LENGTH)
        {
            ByteBuffer buffer = ByteBuffer.wrap(header);
            ret = buffer.getInt(8);
        }
        return ret;
    }
}
