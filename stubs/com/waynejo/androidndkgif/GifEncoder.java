// Stand-in for com.waynejo.androidndkgif.GifEncoder (native GIF encoder): hands each frame to animated-gif-lib's AnimatedGifEncoder.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {
    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    private final AnimatedGifEncoder mEncoder = new AnimatedGifEncoder();
    private OutputStream mOut;

    /**
     * The encoding type is ignored; every frame takes the same AnimatedGifEncoder path whatever
     * type is passed.
     */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        mOut = new BufferedOutputStream(new FileOutputStream(path));
        mEncoder.setRepeat(0);
        mEncoder.setSize(width, height);
        mEncoder.start(mOut);
    }

    public void encodeFrame(Bitmap bitmap, int delayMs) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        mEncoder.setDelay(delayMs);
        mEncoder.addFrame(image);
    }

    public void close() {
        mEncoder.finish();
        try {
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
