/*
 * Sizes ByteBuffers for an SSLEngine from its current session. APPLICATION uses the application
 * buffer size and PACKET the packet buffer size, each plus a given count of extra bytes.
 */
package com.elrorio.b.h.tls;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

enum BufferAllocator {
    APPLICATION {
        ByteBuffer allocate(SSLEngine engine, int extra) {
            return ByteBuffer.allocate(extra + engine.getSession().getApplicationBufferSize());
        }
    },
    PACKET {
        ByteBuffer allocate(SSLEngine engine, int extra) {
            return ByteBuffer.allocate(extra + engine.getSession().getPacketBufferSize());
        }
    };

    abstract ByteBuffer allocate(SSLEngine engine, int extra);

    ByteBuffer allocate(SSLEngine engine) {
        return allocate(engine, 0);
    }

    /** Returns a buffer one session size larger, holding what old held up to its position. */
    ByteBuffer grow(SSLEngine engine, ByteBuffer old) {
        // The new capacity is the old capacity plus one session size. For example, old capacity
        // 100 and a session size of 50 give 150. Flipping old makes put copy its bytes from zero
        // to its former position, and larger's position ends just after them.
        ByteBuffer larger = allocate(engine, old.capacity());
        old.flip();
        return larger.put(old);
    }
}
