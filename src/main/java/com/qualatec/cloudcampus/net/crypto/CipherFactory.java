/*
 * Hands out Codec instances: one shared TripleDesCipher serves as the default, and forAlgorithm
 * builds a fresh cipher chosen by name.
 */
package com.qualatec.cloudcampus.net.crypto;

public class CipherFactory
{
    public final static String algorithmDes3 = "DES3";
    public final static String emptyAlgorithm = "";

    private static Codec defaultCipher = new TripleDesCipher();

    public static Codec getDefault()
    {
        return defaultCipher;
    }

    /**
     * A name equal to emptyAlgorithm gives an XteaCipher; unknown names and null fall back to the
     * shared default.
     */
    public static Codec forAlgorithm(String algorithm)
    {
        if(algorithmDes3.equals(algorithm))
        {
            return new TripleDesCipher();
        } else if(emptyAlgorithm.equals(algorithm))
        {
            return new XteaCipher();
        } else
        {
            return defaultCipher;
        }
    }
}
