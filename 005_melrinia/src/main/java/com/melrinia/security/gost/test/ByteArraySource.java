/*
 * Serves a byte array through ByteSource. The first read returns a new copy of the counted bytes.
 * Every later read returns null, because the remaining count is then zero.
 */
package com.melrinia.security.gost.test;

final class ByteArraySource extends ByteSource {

    public ByteArraySource(byte [] data)
    {
        this(data, 0, data.length);
    }

    private ByteArraySource(byte [] buf, int offset, int count)
    {
        this.source = buf;
        this.position = 0;
        this.remaining = count;
    }

    private byte [] source;
    private int position;
    private int remaining;  

    /**
     * Чтение из массива.
     * @return массив.
     */
    @Override
    public final byte [] read()
    {
        if (0==this.remaining)
            return null;

        final byte [] data = new byte[this.remaining];
        System.arraycopy(source, position, data, 0, remaining);
        this.remaining = 0;
        return data;
    }
}
