/*
 * Stand-in for the device's native memory under Robolectric. Fresco 0.14.1 keeps image bytes in
 * native memory (libimagepipeline.so, built for Android devices only), so on the JVM no image loads.
 * Robolectric uses this class instead of MeuNiver15Application: it initialises Fresco the same way,
 * but with the image bytes kept in plain byte arrays on the heap.
 */
package br.com.zalridex.meuniver15;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TestMeuNiver15Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PoolFactory heap = new PoolFactory(PoolConfig.newBuilder().build()) {
            @Override
            public PooledByteBufferFactory getPooledByteBufferFactory() {
                return new HeapFactory();
            }
        };
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setPoolFactory(heap).build());
    }

    static class HeapBuffer implements PooledByteBuffer {
        private final byte[] mBytes;
        private boolean mClosed;

        HeapBuffer(byte[] bytes) {
            mBytes = bytes;
        }

        public int size() {
            return mBytes.length;
        }

        /**
         * Neither read checks mClosed, so reads still succeed after close(). Fresco's native
         * buffer instead throws once it is closed.
         */
        public byte read(int offset) {
            return mBytes[offset];
        }

        public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            System.arraycopy(mBytes, offset, buffer, bufferOffset, length);
        }

        public long getNativePtr() {
            throw new UnsupportedOperationException("heap buffer");
        }

        public void close() {
            mClosed = true;
        }

        public boolean isClosed() {
            return mClosed;
        }
    }

    static class HeapStream extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            mBytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mBytes.write(b, off, len);
        }

        public PooledByteBuffer toByteBuffer() {
            return new HeapBuffer(mBytes.toByteArray());
        }

        public int size() {
            return mBytes.size();
        }
    }

    static class HeapFactory implements PooledByteBufferFactory {
        public PooledByteBuffer newByteBuffer(int size) {
            return new HeapBuffer(new byte[size]);
        }

        public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            return new HeapBuffer(in.readAllBytes());
        }

        public PooledByteBuffer newByteBuffer(byte[] bytes) {
            return new HeapBuffer(bytes.clone());
        }

        /**
         * initialCapacity is ignored here, while Fresco's native factory uses it to size its first
         * buffer. The bytes returned are the same either way.
         */
        public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
            return newByteBuffer(in);
        }

        public PooledByteBufferOutputStream newOutputStream() {
            return new HeapStream();
        }

        public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
            return new HeapStream();
        }
    }
}
