package com.elrorio.bytes;

/**
 *
 * ByteStream is an in-memory byte buffer that can be written to and read from, much like
 * ByteArrayOutputStream and ByteArrayInputStream together.
 *
 */
public class ByteStream
{

    /**
     * Integral value indicating the end of the stream
     */ 
    public static final int endOfStream = (-1);
    
    private static final int defaultCapacity = 10;
    private byte[] data;
    private int readPos;
    private int writePos;


    /**
     * Construct a new ByteStream holding a copy of the contents of data, all of which is
     *  available for reading.
     *
     * @param data data to copy into the stream buffer 
     */
    public ByteStream(byte[] data)
    {
        this.data = null;
        this.readPos = 0;
        this.writePos = 0;
        Preconditions.checkNotNull(data);
        this.data = data.clone();
        writePos = this.data.length;
    }


    /**
     * Construct a new byte stream.
     *
     * @param capacity initial capacity of the stream
     */ 
    public ByteStream(int capacity)
    {
        this.data = null;
        this.readPos = 0;
        this.writePos = 0;
        data = new byte[capacity];
    }


    /**
     * Construct a new byte stream of a default capacity.<p>
     *
     * The default capacity is the integral value 10.<p>
     *
     * @see #ByteStream(int)
     */ 
    public ByteStream()
    {
        this(defaultCapacity);
    }


    /**
     * Return the capacity currently available for reading.
     *
     * @return bytes available for reading
     */ 
    public synchronized int available()
    {
        return writePos - readPos;
    }


    /**
     * Write the integral value v as a byte to the stream.<p>
     *
     * @param v int value to write
     *
     * @see #write(byte[],int,int)
     */ 
    public synchronized void write(int v)
    {
        ensureCapacity(1);
        data[writePos++] = (byte)(v & 255);
    }


    /**
     * Write a portion of the contents of the given array bytes to the byte stream.<p>
     *
     * @param bytes array to take contents from
     * @param offset offset within bytes to begin reading
     * @param length length of data to read from bytes
     */ 
    public synchronized void write(byte[] bytes, int offset, int length)
    {
        Preconditions.checkBounds(bytes, offset, length);
        ensureCapacity(length);
        System.arraycopy(bytes, offset, data, writePos, length);
        writePos += length;
    }


    /**
     * Write the contents of the given array bytes to the byte stream.<p>
     *
     * @param bytes array to take contents from
     */ 
    public void write(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }


    /**
     * Read a single byte from the stream.<p>
     *
     * @return byte value read from stream
     *
     * @see #read(byte[],int,int)
     */ 
    public synchronized int read()
    {
        if(available() == 0)
            return endOfStream;
        return data[readPos++] & 255;
    }


    /**
     * Read into the given array bytes. The read will begin at index offset, reading up to length
     *  contiguous bytes.
     *
     * @return number of bytes read into bytes
     */
    public synchronized int read(byte[] bytes, int offset, int length)
    {
        Preconditions.checkBounds(bytes, offset, length);
        if(available() == 0)
            return endOfStream;
        int maxLength = (available() > length) ? length : available();
        System.arraycopy(data, readPos, bytes, offset, maxLength);
        readPos += maxLength;
        return maxLength;
    }


    /**
     * Read into the given array bytes. The read will begin at index 0, reading up to
     *  bytes.length contiguous bytes.
     *
     * @return number of bytes read into bytes
     *
     * @see #read(byte[],int,int)
     */ 
    public int read(byte[] bytes)
    {
        return read(bytes, 0, bytes.length);
    }


    private void ensureCapacity(int len)
    {
        if(data.length - writePos >= len)
            return;
        int reqSize = available() + len;
        int newSize = (data.length > 0) ? data.length : defaultCapacity;
        while(newSize < reqSize)
            newSize *= 2;
        byte[] newData = new byte[newSize];
        System.arraycopy(data, readPos, newData, 0, available());
        int avail = available();
        data = newData;
        readPos = 0;
        writePos = avail;
    }
}
