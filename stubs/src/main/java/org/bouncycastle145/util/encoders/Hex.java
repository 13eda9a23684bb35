// Stand-in for the repackaged Bouncy Castle hex encoder: hands on to org.bouncycastle's Hex.
package org.bouncycastle145.util.encoders;

public class Hex {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.decode(data);
    }
}
