// Stand-in for android.support.text.emoji.EmojiCompat (emoji support library): marks each emoji sequence with an EmojiSpan.
package android.support.text.emoji;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class EmojiCompat {
    public static final int REPLACE_STRATEGY_ALL = 1;
    private static EmojiCompat sInstance;

    public abstract static class Config {
    }

    /**
     * Each call replaces the instance and ignores the config, whereas the library keeps its first
     * instance and loads emoji data through the config.
     */
    public static EmojiCompat init(Config config) {
        sInstance = new EmojiCompat();
        return sInstance;
    }

    /**
     * Gives null before init in this stub; the library throws IllegalStateException.
     */
    public static EmojiCompat get() {
        return sInstance;
    }

    /**
     * Matches emoji by fixed code-point ranges rather than font metadata, and ignores
     * replaceStrategy.
     */
    public CharSequence process(CharSequence text, int start, int end, int maxEmojiCount, int replaceStrategy) {
        Spannable s = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        int count = 0;
        for (int i = start; i < end && count < maxEmojiCount; ) {
            int c = Character.codePointAt(s, i);
            int j = i + Character.charCount(c);
            if (c == '#' || c == '*' || c >= '0' && c <= '9') {
                // a keycap: the character, an optional variation selector, then U+20E3
                int k = j < end && s.charAt(j) == 0xFE0F ? j + 1 : j;
                if (k >= end || s.charAt(k) != 0x20E3) {
                    i = j;
                    continue;
                }
                j = k + 1;
            } else if (!isEmoji(c)) {
                i = j;
                continue;
            } else if (isFlagLetter(c) && j < end && isFlagLetter(Character.codePointAt(s, j))) {
                j += 2;
            }
            // variation selectors, skin tones, tags and zero-width-joined emoji belong to the same sequence
            while (j < end) {
                int m = Character.codePointAt(s, j);
                int k = j + Character.charCount(m);
                if (m == 0xFE0F || m == 0x20E3 || m >= 0x1F3FB && m <= 0x1F3FF || m >= 0xE0020 && m <= 0xE007F) {
                    j = k;
                } else if (m == 0x200D && k < end && isEmoji(Character.codePointAt(s, k))) {
                    j = k + Character.charCount(Character.codePointAt(s, k));
                } else {
                    break;
                }
            }
            s.setSpan(new EmojiSpan(), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            count++;
            i = j;
        }
        return s;
    }

    private static boolean isFlagLetter(int c) {
        return c >= 0x1F1E6 && c <= 0x1F1FF;
    }

    private static boolean isEmoji(int c) {
        return c >= 0x1F000 && c <= 0x1FAFF || c >= 0x2600 && c <= 0x27BF || c >= 0x2300 && c <= 0x23FF
                || c >= 0x2B05 && c <= 0x2B55 || c >= 0x2194 && c <= 0x21AA || c >= 0x25AA && c <= 0x25FE
                || c == 0xA9 || c == 0xAE || c == 0x203C || c == 0x2049 || c == 0x2122 || c == 0x2139
                || c == 0x24C2 || c == 0x2934 || c == 0x2935 || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
    }
}
