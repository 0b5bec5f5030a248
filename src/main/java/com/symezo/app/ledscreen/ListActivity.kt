/*
 * Lists each stored LEDText as a still preview and opens MainActivity to edit or add one. The list
 * is read from DBHelper into mLEDTextList, and the inner adapter reads that field directly for its
 * count, items and row data. onResume reloads the list and attaches a fresh adapter, so changes
 * made in MainActivity show when the user returns. Tapping a row passes that entry's id under
 * Constants.LEDTEXT_ID, while the add button starts MainActivity with no extra.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.LEDText
import com.symezo.app.ledscreen.views.LEDScreenView
import com.github.clans.fab.FloatingActionButton

class ListActivity : AppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    private lateinit var mListView: ListView
    private lateinit var mAddBtn: FloatingActionButton

    private var mDB: DBHelper? = null
    /**
     * Shared by the click listener and the adapter, which both index it by list position, so it
     * must be replaced together with the adapter.
     */
    private var mLEDTextList: List<LEDText>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        mToolbar = findViewById(R.id.toolbar)
        mListView = findViewById(R.id.textList)
        mAddBtn = findViewById(R.id.add)
        setupToolbar()

        mDB = DBHelper.getInstance(this)
        mLEDTextList = mDB!!.allLEDText
        setupListView()

        setupAddBtn()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
    }

    private fun setupAddBtn() {
        mAddBtn.setOnClickListener {
            val intent = Intent(this@ListActivity, MainActivity::class.java)
            this@ListActivity.startActivity(intent)
        }
    }

    private fun setupListView() {
        val adapter = LEDTextAdapter(this)
        mListView.adapter = adapter
        // Reads mLEDTextList at click time, so the id comes from whichever list was loaded most
        // recently.
        mListView.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this@ListActivity, MainActivity::class.java)
            intent.putExtra(Constants.LEDTEXT_ID, mLEDTextList!![position].id)
            this@ListActivity.startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item is consumed without any further action; other items go to the default
        // handling.
        return if (item.itemId == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    public override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so on first start the list is loaded and an adapter
        // is set twice.
        mLEDTextList = mDB!!.allLEDText
        setupListView()
    }

    private inner class LEDTextAdapter internal constructor(private val mContext: Context) : BaseAdapter() {

        override fun getCount(): Int {
            return mLEDTextList!!.size
        }

        override fun getItem(position: Int): Any {
            return mLEDTextList!![position]
        }

        /**
         * Row ids are plain positions, not database ids; the click listener reads the LEDText's
         * own id instead.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            Log.d(TAG, "getView")
            val holder: ViewHolder
            val view: View
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null, false)
                holder = ViewHolder()
                holder.ledScreenView = view.findViewById(R.id.ledScreenView)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val ledText = mLEDTextList!![position]
            val ledScreenView = holder.ledScreenView
            ledScreenView!!.text = ledText.text
            ledScreenView.resolution = ledText.resolution
            // Any orientation other than 0 maps to left-to-right.
            ledScreenView.isLeft2Right = ledText.orientation != 0
            ledScreenView.interval = ledText.speed
            ledScreenView.foregroundColor = ledText.fontColor
            ledScreenView.bgColor = ledText.bgColor
            ledScreenView.isAntiAlias = ledText.isAntiAlias
            // Previews are kept still rather than scrolling.
            ledScreenView.isMoving = false

            return view
        }

        inner class ViewHolder {
            var ledScreenView: LEDScreenView? = null

        }

    }

    companion object {

        private val TAG = ListActivity::class.java.simpleName
    }

}
