package com.elrorio.b.h.tls;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

enum BufferAllocator {
    APPLICATION {
        ByteBuffer allocate(SSLEngine engine) {
            return ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        }
    },
    PACKET {
        ByteBuffer allocate(SSLEngine engine) {
            return ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        }
    };

    abstract ByteBuffer allocate(SSLEngine engine);
}
