/*
 * Collects the EmojiSpans that EmojiCompat attaches within a range, keyed by where each emoji
 * begins.
 */
package com.symezo.app.ledscreen.utils

import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.EmojiSpan
import android.text.Spannable
import android.util.Log
import android.util.SparseArray

import kotlin.Pair

/**
 * 获取emoji起始位置结束为止
 */
fun String.getEmojiStartPos(start: Int, end: Int): SparseArray<Pair<Int, Int>> {
    // REPLACE_STRATEGY_ALL spans every emoji EmojiCompat knows, and Integer.MAX_VALUE sets no
    // limit on how many.
    val ss = EmojiCompat.get().process(this, start, end, Integer.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL)
    val emoji = SparseArray<Pair<Int, Int>>()
    if (ss is Spannable) {
        val emojiSpans = ss.getSpans(start, ss.length, EmojiSpan::class.java)
        for (span in emojiSpans) {
            val startSpan = ss.getSpanStart(span)
            val endSpan = ss.getSpanEnd(span)
            Log.d("eleven111", "spanStart=$startSpan, spanEnd=$endSpan")
            // An emoji at index 3 that is two chars long is stored under key 3 as (3, 5).
            emoji.put(startSpan, Pair(startSpan, endSpan))
        }
    }
    return emoji
}
