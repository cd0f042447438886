package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads one frame at a time from b and hands each over at its scheduled time through handler c. At
 * most one load is pending at once.
 */
class f {
    private final com.bumptech.glide.gifdecoder.GifDecoder b;
    private final Handler c;
    private final b a;
    private boolean d = false;
    private boolean e = false;
    private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> f_3;
    private a_2 g;
    private boolean h;

    public f(Context context, b callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, Glide.get(context).getBitmapPool()));
    }

    f(b callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, Handler handler,
                GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
        // With no handler given, one on the main looper is made, so frame handover and release run
        // on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a = callback;
        this.b = decoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> a(Context context, com.bumptech.glide.gifdecoder.GifDecoder decoder, int width,
                                                                                                                     int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        GifFrameResourceDecoder frameTransformer = new GifFrameResourceDecoder(bitmapPool);
        GifFrameModelLoader modelLoader = new GifFrameModelLoader();
        Encoder cacheDecoder = com.bumptech.glide.load.resource.NullEncoder.get();

        return Glide.with(context)
                .using(modelLoader, com.bumptech.glide.gifdecoder.GifDecoder.class)
                .load(decoder)
                .as(Bitmap.class)
                .sourceEncoder(cacheDecoder)
                .decoder(frameTransformer)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .override(width, height);
    }

    /**
     * No load starts until a() has been called, or while one is pending. e stays true until the
     * loaded frame arrives in a(a_2).
     */
    private void e() {
        if (!d || e) {
            return;
        }
        e = true;
        // Advance the decoder and schedule the next frame after its delay.
        b.advance();
        // Uses uptimeMillis, the time base of sendMessageAtTime. For example, now 1000 plus a
        // delay of 100 gives 1100.
        long targetTime = SystemClock.uptimeMillis() + b.getNextDelay();
        a_2 target = new a_2(c, b.getCurrentFrameIndex(), targetTime);
        f_3
                .signature(new d())
                .into(target);
    }

    /**
     * A second call while running is ignored. Starting also lifts the cleared state set by c().
     */
    public void a() {
        if (d) return;

        d = true;
        h = false;
        e();
    }

    /**
     * Null is rejected. The new builder only affects frames requested after this call.
     */
    public void a(com.bumptech.glide.load.Transformation<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        f_3 = f_3.transform(new com.bumptech.glide.load.Transformation[]{frameTransformation});
    }

    void a(a_2 target) {
        // After c(), a late frame is released at once instead of being shown.
        if (h) {
            c.obtainMessage(2, target).sendToTarget();
            return;
        }
        a_2 previous = g;
        g = target;
        a.b(target.b);
        // The previous frame is released only after g points at the new one.
        if (previous != null) {
            c.obtainMessage(2, previous).sendToTarget();
        }
        // e must be cleared before e(), or e() would return without loading the next frame.
        e = false;
        e();
    }

    public void b() {
        d = false;
    }

    /**
     * Stops loading and releases the current frame. It also sets h, so frames still arriving are
     * released.
     */
    public void c() {
        b();
        if (g != null) {
            Glide.clear(g);
            g = null;
        }
        h = true;
    }

    /**
     * Null before the first frame arrives and after c().
     */
    public Bitmap d() {
        return g != null ? g.a() : null;
    }

    public interface b {
        void b(int index);
    }

    // Message 1 hands a decoded frame over for display, message 2 releases a frame target.
    private class c implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                a_2 frameTarget = (a_2) msg.obj;
                a(frameTarget);
                return true;
            } else if (msg.what == 2) {
                Glide.clear((a_2) msg.obj);
            }
            return false;
        }
    }

    static class a_2 extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        private final Handler a;
        private final int b;
        private final long c;
        private Bitmap d;

        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a() {
            return d;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            d = resource;
            Message msg = a.obtainMessage(1, this);
            a.sendMessageAtTime(msg, c);
        }
    }

    /*
     * Key with a random id, so every frame request is loaded anew.
     */
    static class d implements Key {
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID id) {
            this.a = id;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
           throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object that) {
            // Only d keys with the same UUID are equal, so keys made by the no-arg constructor do
            // not match in practice.
            return that instanceof d && ((d) that).a.equals(a);
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }
    }
}
