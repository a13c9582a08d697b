/*
 * Keeps a growable byte array in which only the first count bytes are contents and the rest is
 * spare capacity. Methods that add bytes first go through ensureCapacity, which may swap in a
 * larger copy, so an array taken from getBuffer can go stale after any append, insert, replace or
 * setLength. Most index and range arguments pass through Preconditions checks with texts from the
 * static messages table.
 */
package com.elrorio.bytes;

/**
 * A growable byte array with methods modeled on those of java.lang.StringBuilder.
 */
public final class ByteBuilder
{

    /**
     * Backing array; its length is the capacity, and bytes past count are not contents.
     */
    private byte[] buffer;
    private int count;


    public ByteBuilder(int capacity)
    {
        this.buffer = new byte[capacity];
        this.count = 0;
    }


    /**
     * Get the internal buffer. Callers of this method should be aware that the array may not be the expected size
     *  identified by getCount().
     */
    public byte[] getBuffer()
    {
        return buffer;
    }


    /**
     * Get the current length of the arrays contents.
     */
    public int getCount()
    {
        return count;
    }


    public int getCapacity()
    {
        return buffer.length;
    }


    public void setLength(int length)
    {
        // Growing past capacity reuses ensureCapacity: capacity 10, count 4, setLength(12) asks
        // for 8 more and grows to 18. Shrinking only lowers count and leaves old bytes in the
        // array.
        Preconditions.checkMinimum(length, 0L, messages[0]);
        if (buffer.length < length)
            ensureCapacity(length - count);
        count = length;
    }


    public int getRemaining()
    {
        return buffer.length - count;
    }


    public void ensureCapacity(int additionalCapacity)
    {
        // Grow to 1.5 times the needed size unless more than enough room remains
        if (getRemaining() <= additionalCapacity)
        {
            // Scales the shortfall plus current capacity by 1.5: length 10, count 8, need 5 gives
            // (10 + 3) * 1.5 = 19. Growth also happens when the remaining room equals the need
            // exactly.
            int newCapacity = (int)((buffer.length + (additionalCapacity - getRemaining())) * 1.5);
            byte[] tempBuffer = new byte[newCapacity];
            System.arraycopy(buffer, 0, tempBuffer, 0, count);
            buffer = tempBuffer;
        }
    }


    public ByteBuilder append(byte value)
    {
        ensureCapacity(1);
        buffer[count] = value;
        count++;
        return this;
    }


    public ByteBuilder append(byte[] data, int offset, int length)
    {
        Preconditions.checkBounds(data, offset, length);
        ensureCapacity(length);
        System.arraycopy(data, offset, buffer, count, length);
        count += length;
        return this;
    }


    public ByteBuilder append(byte[] data)
    {
        return append(data, 0, data.length);
    }


    public ByteBuilder insert(int offset, byte[] data, int dataOffset, int length)
    {
        Preconditions.checkRange(offset, 0L, count, messages[1]);
        Preconditions.checkBounds(data, dataOffset, length);
        int finalOffset = offset + length;
        int totalLength = length + (count - offset);
        ensureCapacity(offset + totalLength - count);
        // The tail moves right before the new bytes go in, or they would overwrite it: count 5,
        // inserting 3 bytes at 2 moves bytes 2..4 to 5..7, fills 2..4 and leaves count 8.
        System.arraycopy(buffer, offset, buffer, finalOffset, count - offset);
        System.arraycopy(data, dataOffset, buffer, offset, length);
        count += length;
        return this;
    }


    public byte byteAt(int index)
    {
        Preconditions.checkRange(index, 0L, count - 1, messages[1]);
        return buffer[index];
    }


    public void setByte(byte value, int index)
    {
        Preconditions.checkRange(index, 0L, count, messages[1]);
        // An index equal to count extends the contents by one through append instead of writing
        // past them.
        if (index >= count)
        {
            append(value);
        }
        else
        {
            buffer[index] = value;
        }
    }


    public void replace(byte[] data, int offset, int length, int start)
    {
        Preconditions.checkBounds(data, offset, length);
        Preconditions.checkRange(start, 0L, count, messages[2]);
        int lengthLeft = (length - (count - start));
        if (lengthLeft > 0)
            ensureCapacity(lengthLeft);
        System.arraycopy(data, offset, buffer, start, length);
        // Contents now end at the replaced region, so later bytes are dropped: count 10, start 4,
        // length 2 leaves count 6.
        count = start + length;
    }


    public boolean startsWith(byte[] data)
    {
        if (getCount() < data.length)
            return false;
        for (int i = 0; i < data.length; i++)
        {
            // The length test above keeps i inside the contents for byteAt's check; an empty data
            // array matches.
            if (data[i] != byteAt(i))
                return false;
        }
        return true;
    }


    public boolean endsWith(byte[] data)
    {
        if (getCount() < data.length)
            return false;
        int dataPos = 0;
        int bufferPos = getCount() - data.length;
        for (int i = 0; i < data.length; i++)
        {
            if (data[dataPos++] != byteAt(bufferPos++))
                return false;
        }
        return true;
    }


    public int indexOf(byte value)
    {
        for (int i = 0; i < count; i++)
        {
            if (value == buffer[i])
                return i;
        }
        return -1;
    }


    public int lastIndexOf(byte value)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            if (value == buffer[i])
                return i;
        }
        return -1;
    }


    public ByteBuilder truncate(int last)
    {
        Preconditions.checkRange(last, 0L, count - 1, messages[4]);
        count = last;
        return this;
    }


    public ByteBuilder delete(int start, int last)
    {
        Preconditions.checkRange(start, 0L, last, messages[4]);
        Preconditions.checkRange(last, 0L, count, messages[3]);
        // Shifts the bytes from last onward down to start: count 8, delete(2, 5) moves bytes 5..7
        // to 2..4 and leaves count 5.
        System.arraycopy(buffer, last, buffer, start, count - last);
        count -= (last - start);
        return this;
    }


    /**
     * Reverse the order of the array's contents in place, FYI, this method has no effect on the
     *  created size of the array.
     */
    public ByteBuilder reverse()
    {
        int n = count - 1;
        // j is the last index to swap: count 4 gives n 3 and j 1, swapping 0 with 3 and 1 with 2;
        // an odd count's middle byte stays, and count 0 or 1 runs no iterations.
        int j = (n - 1) >> 1;
        for (int i = 0; i <= j; i++)
        {
            byte temp = buffer[i];
            buffer[i] = buffer[n - i];
            buffer[n - i] = temp;
        }
        return this;
    }


    /**
     * Clear the array's contents by resetting it's length to 0.
     */
    public void clear()
    {
        count = 0;
    }


    public byte[] copyRange(int offset, int length)
    {
        byte[] result = new byte[length];
        System.arraycopy(buffer, offset, result, 0, result.length);
        return result;
    }


    public byte[] toByteArray()
    {
        // Returns a fresh array of exactly count bytes, unlike getBuffer.
        return copyRange(0, count);
    }


    public String toText(int offset, int length, String encoding)
    {
        return CharsetUtil.decode(buffer, offset, length, encoding);
    }


    public String toText(int offset, String encoding)
    {
        return toText(offset, getCount() - offset, encoding);
    }


    public String toText(String encoding)
    {
        return toText(0, getCount(), encoding);
    }

    /**
     * Texts passed to the Preconditions checks, indexed 0 to 4 and filled by the static block
     * below.
     */
    private static final String[] messages = new String[5];

    static
    {
        messages[0] = "".intern();
        messages[1] = "".intern();
        messages[2] = "".intern();
        messages[3] = "".intern();
        messages[4] = "".intern();
    }
}
