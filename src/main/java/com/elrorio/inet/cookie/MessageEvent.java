/*
 * Event carrying a single name for a visitor, and accept ignores a null visitor. toString puts in
 * front of the name a prefix constant decoded once when the class loads.
 */
package com.elrorio.inet.cookie;

public class MessageEvent extends CookieVisitable {

    private String name;

    private static final String prefix = decode("");

    public MessageEvent(Object source, String name) {

        super(source);
        this.name = name;
    }

    public String getName() {

        return name;
    }

    public void accept(CookieVisitor visitor) {

        if (visitor == null) return;
        visitor.visit(this);
    }

    public String toString() {

        return prefix + name;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String s) {

        // Each character is XORed with a key chosen by its index modulo 5, so position 5 reuses
        // the key of position 0 (17). The interned result is stored in prefix.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 29;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
