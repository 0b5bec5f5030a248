/*
 * Base for labelled rows: the constructor inflates the shared row layout and sets the title from
 * the rowTitle attribute. It then passes the content container to the subclass's initContent,
 * which inflates the subclass's own content.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.symezo.app.ledscreen.R

abstract class BaseRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * No backing field; the title lives only in the titleTv view.
     */
    var title: String
        get() {
            val tv = findViewById<TextView>(R.id.titleTv)
            return tv.text.toString()
        }
        set(value) {
            val tv = findViewById<TextView>(R.id.titleTv)
            tv.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.row_base, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseRow)
        // If unset the title is empty.
        title = typedArray.getString(R.styleable.BaseRow_rowTitle) ?: ""
        typedArray.recycle()

        val contentContainer = findViewById<FrameLayout>(R.id.contentContainer)
        initContent(context, contentContainer, attrs)
    }

    /**
     * Called from this class's init block, before any subclass property initializers have run, so
     * implementations see subclass fields that are not yet initialized.
     */
    abstract fun initContent(context: Context, parent: FrameLayout, attrs: AttributeSet?)
}
