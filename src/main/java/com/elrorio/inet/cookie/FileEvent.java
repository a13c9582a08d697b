/*
 * Immutable event carrying one file's name, path, target, size and modification time for a
 * visitor. accept passes the event to the visitor's visit method and ignores a null visitor.
 * toString joins the fields with label strings decoded once when the class loads.
 */
package com.elrorio.inet.cookie;

public class FileEvent extends CookieVisitable {

    private final String name;
    private final String path;
    private final String target;
    private final long size;
    private final long modified;

    /**
     * toString uses these labels out of array order, placing labels 3, 2, 0 and 1 before name,
     * size, modified and path. The target is not printed.
     */
    private static final String[] labels = new String[]{decode(""), decode(""),
            decode(""), decode(""),};

    public FileEvent(Object source, String name, String path, String target, long size, long modified) {

        super(source);
        this.name = name;
        this.path = path;
        this.target = target;
        this.size = size;
        this.modified = modified;
    }

    public String getName() {

        return name;
    }

    public String getPath() {

        return path;
    }

    public String getTarget() {

        return target;
    }

    public long getSize() {

        return size;
    }

    public long getModified() {

        return modified;
    }

    public void accept(CookieVisitor visitor) {

        if (visitor == null) return;
        visitor.visit(this);
    }

    public String toString() {

        return labels[3] + name + labels[2] + size + labels[0] + modified + labels[1] + path;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String s) {

        // Each character is XORed with this class's key for its index modulo 5, and the result is
        // interned.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 96;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
