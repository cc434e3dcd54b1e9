/*
 * Two-way byte transform: encrypt and decrypt map byte arrays.
 */
package com.qualatec.cloudcampus.net.crypto;

public interface Codec
{
    byte[] encrypt(byte[] bytes);

    byte[] decrypt(byte[] bytes);
}
