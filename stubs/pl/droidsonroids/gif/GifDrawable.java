// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, whose native library can't load here): shows a GIF file's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A still BitmapDrawable, not Animatable with playback controls like the library's GifDrawable.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        byte[] data = Files.readAllBytes(new File(filePath).toPath());
        if (data.length < 4 || !new String(data, 0, 4, "US-ASCII").equals("GIF8")) throw new IOException("not a GIF: " + filePath);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) throw new IOException("cannot decode " + filePath);
        return bitmap;
    }
}
