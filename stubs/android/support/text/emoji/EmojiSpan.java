// Stand-in for android.support.text.emoji.EmojiSpan (emoji support library): marks one emoji in a Spannable.
package android.support.text.emoji;

public class EmojiSpan {
}
