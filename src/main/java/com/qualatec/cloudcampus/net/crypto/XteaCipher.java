/*
 * Runs a TEA-style block cipher on a byte array. The bytes are read as big-endian ints, the first
 * two ints form the 64-bit block that goes through the rounds, and all ints are then written back
 * as bytes. encrypt and decrypt use the class key with 64 rounds, and decryptBlocks mirrors
 * encryptBlocks by walking the round sum back down from its final value.
 */
package com.qualatec.cloudcampus.net.crypto;

/**
 * TEA加密方法
 */
public class XteaCipher implements Codec
{
    private final static int DEFAULT_ROUNDS = 64;
    private final static int[] key = new int[]{};

    @Override
    public byte[] decrypt(byte[] bytes)
    {
        return decryptBlocks(bytes, 0, key, DEFAULT_ROUNDS);
    }

    @Override
    public byte[] encrypt(byte[] bytes)
    {
        return encryptBlocks(bytes, 0, key, DEFAULT_ROUNDS);
    }

    /**
     * 加密第一组8个字节,其余字节原样输出
     */
    public byte[] encryptBlocks(final byte[] bytes, final int start, final int[] key, final int rounds)
    {
        int[] left = toIntArray(bytes, start);
        int l0 = left[0];
        int l1 = left[1];

        int sum = 0;
        final int delta = 0x9e3779b9;
        final int k0 = key[0];
        final int k1 = key[1];
        final int k2 = key[2];
        final int k3 = key[3];

        // Each round first adds delta to sum, then updates l0 from l1 and l1 from the new l0. Int
        // overflow wraps, and the arithmetic depends on that.
        for (int i = 0; i < rounds; i++)
        {
            sum += delta;
            l0 += ((l1 << 4) + k0) ^ (l1 + sum) ^ ((l1 >> 5) + k1);
            l1 += ((l0 << 4) + k2) ^ (l0 + sum) ^ ((l0 >> 5) + k3);
        }

        left[0] = l0;
        left[1] = l1;

        return toByteArray(left, 0);
    }

    /**
     * 解密第一组8个字节,其余字节原样输出
     */
    public byte[] decryptBlocks(final byte[] bytes, final int start, final int[] key, final int rounds)
    {
        int[] left = toIntArray(bytes, start);
        int l0 = left[0];
        int l1 = left[1];

        final int delta = 0x9e3779b9;
        final int k0 = key[0];
        final int k1 = key[1];
        final int k2 = key[2];
        final int k3 = key[3];
        int sum;
        // The start sum must equal the value encryption's sum reaches after the same number of
        // rounds. The general branch gets it as delta * rounds with int wraparound, which lets the
        // loop peel off the rounds in reverse.
        if (rounds == 32)
        {
            sum = 0xc6ef3720;
        }  else if (rounds == 16)
        {
            sum = 0xe3779b90;
        } else
        {
            sum = delta * rounds;
        }

        for (int i = 0; i < rounds; i++)
        {
            // This reverses the order of encryption: l1 is undone first using the current l0, then
            // l0 using the restored l1, and only then is sum stepped back by delta.
            l1 -= ((l0 << 4) + k2) ^ (l0 + sum) ^ ((l0 >> 5) + k3);
            l0 -= ((l1 << 4) + k0) ^ (l1 + sum) ^ ((l1 >> 5) + k1);
            sum -= delta;
        }

        left[0] = l0;
        left[1] = l1;

        return toByteArray(left, 0);
    }

    /**
     * 将bytes按大端顺序转换为int数组
     */
    private int[] toIntArray(final byte[] bytes, int start)
    {
        // The result holds bytes.length / 4 ints, so 12 bytes give 3, with the first byte as the
        // most significant. The lower bytes go through toUnsignedByte so that sign extension does
        // not set higher bits. The top byte needs no mask because shifting by 24 pushes its
        // extension out.
        int[] out = new int[bytes.length >> 2];
        int outIndex = 0;

        while (start < bytes.length)
        {
            out[outIndex++] = (toUnsignedByte(bytes[start + 3]) | (toUnsignedByte(bytes[start + 2]) << 8)
                    | (toUnsignedByte(bytes[start + 1]) << 16) | (bytes[start] << 24));
            start += 4;
        }

        return out;
    }

    /**
     * 将int数组按大端顺序转换为byte
     */
    private byte[] toByteArray(final int[] ints, int start)
    {
        byte[] out = new byte[ints.length << 2];
        int outIndex = 0;

        while (start < out.length)
        {
            out[start + 3] = (byte) (ints[outIndex] & 0xFF);
            out[start + 2] = (byte) ((ints[outIndex] >> 8 ) & 0xFF);
            out[start + 1] = (byte) ((ints[outIndex] >> 16) & 0xFF);
            out[start] = (byte) ((ints[outIndex] >> 24) & 0xFF);
            start += 4;
            outIndex++;
        }

        return out;
    }

    /**
     * 将byte转换为无符号值
     */
    private static int toUnsignedByte(byte b)
    {
        // Maps -128..-1 to 128..255, so -1 becomes 255.
        int i = b;
        if (i < 0)
        {
            i = 256 + i;
        }
        return i;
    }
}
