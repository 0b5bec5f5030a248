/*
 * Shows stored art records as a two-column staggered grid of thumbnails, caching each scaled
 * thumbnail as a PNG file and recording its path in the database. A background HandlerThread runs
 * artList, which prunes records whose data file is gone. The UI handler then installs the result
 * and refreshes the adapter. This reload runs from onCreateView and again on every onResume. The
 * inner adapter tracks one selected position, passes taps to listener, and after a confirmation
 * dialog removes a long-pressed record from the list and the database. onCreate must run before
 * any reload, because it creates both handlers that reloadData posts through.
 */
package com.symezo.app.ledscreen.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.dialogs.BaseDialog
import com.symezo.app.ledscreen.dialogs.MyAlertDialog
import com.symezo.app.ledscreen.models.ArtData
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class ArtListFragment : Fragment() {

    companion object {
        private val TAG = ArtListFragment::class.java.simpleName

        /**
         * Scales width and height by the same ratio so the result is dstHeight tall with its
         * aspect kept. For example, a 1000x800 bitmap with dstHeight 200 gives a ratio of 0.25 and
         * a 250x200 result.
         */
        fun getScaledBitmap(bitmap: Bitmap, dstHeight: Int): Bitmap {
            val matrix = Matrix()
            val ratio = dstHeight * 1.0f / bitmap.height
            matrix.postScale(ratio, ratio)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    private var mRecyclerView: RecyclerView? = null
    internal var mAdapter: ArtListAdapter? = null
    /**
     * Stays null until the first reload posts back, and getItemCount reports 0 meanwhile.
     */
    internal var mArtDataList: MutableList<ArtData>? = null
    private var mHandlerThread: HandlerThread? = null
    private var mBgHandler: Handler? = null
    /**
     * Handler() binds to the looper of the thread that creates it, here the thread running
     * onCreate, so runnables posted to it run where views may be touched.
     */
    internal var mUiHandler: Handler? = null

    /**
     * 获取艺术数据列表
     */
    internal val artList: MutableList<ArtData>
        get() {
            val dbHelper = DBHelper.getInstance(activity!!)//本地数据库
            val artDataList = dbHelper.queryArt()

            //先清除不存在的数据
            for (artData in artDataList) {
                val fileExists = File(artData.data).exists()
                if (!fileExists) {
                    Log.d(TAG, "art: " + artData.name + " 不存在，删除记录")
                    dbHelper.deleteArt(artData)
                }
            }

            return dbHelper.queryArt().toMutableList()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Work posted to mBgHandler runs one item at a time on this thread, in posting order.
        mHandlerThread = HandlerThread("ArtList")
        mHandlerThread!!.start()
        mBgHandler = Handler(mHandlerThread!!.looper)
        mUiHandler = Handler()
    }

    override fun onResume() {
        super.onResume()
        reloadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Quitting the thread drops any reload still queued on it.
        mHandlerThread!!.quit()
    }

    private fun reloadData() {
        // The database and file checks run off the main thread. The new list and the adapter
        // refresh are posted back to the UI thread together.
        mBgHandler!!.post {
            val list = artList
            mUiHandler!!.post { mArtDataList = list; mAdapter!!.notifyDataSetChanged() }
        }
    }

    /**
     * Runs on the UI thread from onBindViewHolder. The target height is a fifth of the display
     * height, so a 1920-pixel-tall display gives 384. The first time, it decodes the full image,
     * scales it, writes "thumbnail-" plus the name into Constants.artFolder and stores that path,
     * so later binds decode only the small file.
     */
    fun getThumbnail(artData: ArtData): Bitmap? {
        val point = Point()
        activity!!.window.windowManager.defaultDisplay.getSize(point)
        Log.d(TAG, "thumbnail " + artData.thumbnail)
        val bitmap: Bitmap?
        if (artData.thumbnail == null || !File(artData.thumbnail).exists()) {
            Log.d(TAG, "创建thumbnail")
            val b = BitmapFactory.decodeFile(artData.data)
            bitmap = getScaledBitmap(b!!, point.y / 5)
            b.recycle()
            try {
                val file = File(Constants.artFolder, "thumbnail-" + artData.name)
                val output = FileOutputStream(file)
                // PNG is lossless, so the quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, output)
                output.close()
                artData.thumbnail = file.absolutePath
                DBHelper.getInstance(activity!!).updateArt(artData)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else {
            bitmap = BitmapFactory.decodeFile(artData.thumbnail)
        }
        return bitmap
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_art_list, null)
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mAdapter = ArtListAdapter()
        mRecyclerView!!.adapter = mAdapter
        mRecyclerView!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView!!.itemAnimator = DefaultItemAnimator()
        mRecyclerView!!.addItemDecoration(SpacesItemDecoration(resources.getDimension(R.dimen.art_list_item_space).toInt()))
        // onResume also reloads, so the first display loads the list twice, and each load replaces
        // mArtDataList.
        reloadData()
        return view
    }

    interface ArtListFragmentListener {
        fun onSelectedArt(artData: ArtData)
    }

    var listener: ArtListFragmentListener? = null

    internal inner class ArtListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Starts at 0, so the first item is shown as selected before any tap.
         */
        var selectedIndex: Int = 0 // 点击存储的item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.art_list_item, parent, false)
            return ArtHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val artHolder = holder as ArtHolder

            val artData = mArtDataList!![position]
            artHolder.textView.text = artData.name
            val bitmap = getThumbnail(artData)
            artHolder.imageView.setImageBitmap(bitmap)

            // Holders are recycled, so the flag is set in both branches to clear state left from
            // an earlier position.
            if (position == selectedIndex) {
                artHolder.itemView.isSelected = true
            } else {
                artHolder.itemView.isSelected = false
            }
            // The listener hears every tap, including taps on the item that is already selected.
            // The selection is recomputed only for an item that is not yet selected.
            artHolder.itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onSelectedArt(artData)
                }

                if (!it.isSelected) {
                    val size = mArtDataList!!.size
                    for (index in 0 until size) {
                        // Matches by identity against the object captured at bind time. If a
                        // reload has swapped in new objects, nothing matches and selectedIndex
                        // stays as it was.
                        if (mArtDataList!![index] === artData) {
                            selectedIndex = index
                        }
                    }
                    notifyDataSetChanged()
                }
            }
            artHolder.itemView.setOnLongClickListener {
                val alertDialog = MyAlertDialog.newInstance()
                val arguments = Bundle()
                arguments.putString(BaseDialog.KEY_MESSAGE, getString(R.string.are_you_sure_to_delete))
                arguments.putString(BaseDialog.KEY_OK_BUTTON_TITLE, getString(R.string.ok))
                arguments.putString(BaseDialog.KEY_CANCEL_BUTTON_TITLE, getString(R.string.cancel))
                alertDialog.arguments = arguments
                alertDialog.buttonsListener = object : MyAlertDialog.ButtonsListener {
                    override fun onOkButtonClicked(dialog: MyAlertDialog) {
                        mArtDataList!!.remove(artData)
                        DBHelper.getInstance(activity!!).deleteArt(artData)
                        // Uses the holder's current adapter position, which may differ from the
                        // position it was bound at if items have since moved.
                        mAdapter!!.notifyItemRemoved(artHolder.adapterPosition)
                        dialog.dismiss()
                    }

                    override fun onCancelButtonClicked(dialog: MyAlertDialog) {
                        dialog.dismiss()
                    }
                }
                alertDialog.show(activity!!)
                true
            }
        }

        override fun getItemCount(): Int {
            return if (mArtDataList != null) mArtDataList!!.size else 0
        }

        internal inner class ArtHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imageView: ImageView
            var textView: TextView

            init {
                imageView = itemView.findViewById(R.id.art)
                textView = itemView.findViewById(R.id.name)
                // The name is bound but hidden, so each cell shows only its image.
                textView.visibility = View.GONE
            }
        }
    }
}
