/*
 * Plain JUnit checks, with no Robolectric runner, of the default Codec's round trip and of
 * PackageFramer's length header.
 */
package com.qualatec.cloudcampus.net;

import com.qualatec.cloudcampus.net.crypto.CipherFactory;
import com.qualatec.cloudcampus.net.crypto.Codec;
import com.qualatec.cloudcampus.net.protocol.PackageFramer;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class CryptoFramingTest {
    @Test
    public void defaultCipherDecryptsWhatItEncrypts() {
        Codec codec = CipherFactory.getDefault();
        byte[] body = "请求体 request body".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = codec.encrypt(body);
        assertNotNull(sealed);
        // ISO-8859-1 maps every byte to one char, so arbitrary ciphertext can be searched for the
        // plaintext's ASCII part.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("request body"));
        assertArrayEquals(body, codec.decrypt(sealed));
    }

    @Test
    public void framerHeaderCarriesTotalLength() {
        // wrapPacket returns only the header, not the header plus the body. The length it encodes
        // counts both, so a 30-byte body gives 30 + HEADER_LENGTH.
        byte[] header = PackageFramer.wrapPacket(new byte[30]);
        assertEquals(PackageFramer.HEADER_LENGTH, header.length);
        assertEquals(30 + PackageFramer.HEADER_LENGTH, PackageFramer.readLength(header));
        // A null body yields an empty array, and readLength must report -1 for the 4-byte array.
        assertEquals(0, PackageFramer.wrapPacket(null).length);
        assertEquals(-1, PackageFramer.readLength(new byte[4]));
    }
}
