// Stand-in for android.support.text.emoji.bundled.BundledEmojiCompatConfig (bundled emoji font config): no font, only the config type.
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
