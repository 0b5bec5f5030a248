/*
 * Stores the app's LED text entries and art items in one SQLite database through a single shared
 * helper from getInstance. The led_text table holds one row per LEDText: the insert and update
 * methods write every field, and getLEDTextByCursor reads them back by column position. The arts
 * table holds a name, data and thumbnail string for each ArtData. onCreate builds both tables and
 * seeds one entry from getDefault, while onUpgrade adds columns step by step up to DB_VERSION and
 * then rewrites old rows. Other methods open the database through readableDatabase or
 * writableDatabase, but the create and upgrade paths use the db they are handed.
 */
package com.symezo.app.ledscreen.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.LEDText

/**
 * The private constructor means instances come only from getInstance, so all callers share one
 * open helper and its connection.
 */
class DBHelper private constructor(private val mContext: Context) :
    SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {

    /**
     * Builds a new, unsaved LEDText with the starting settings used for the seed row, and leaves
     * id as LEDText sets it until an insert assigns one. The text is read from string resources
     * when this runs, so it follows the configuration active at that moment.
     */
    fun getDefault(): LEDText {
        val mLedText = LEDText()
        mLedText.text = mContext.getString(R.string.textDefault)
        mLedText.resolution = 16
        mLedText.orientation = 0
        mLedText.fontColor = -9834322
        mLedText.bgColor = -15322331
        mLedText.isAntiAlias = false
        mLedText.speed = 100
        mLedText.shape = 0
        mLedText.isFlash = false
        mLedText.textSize = 11
        mLedText.blurRadius = 2
        mLedText.changeColorInterval = 1
        mLedText.isChangeColorEnable = false
        return mLedText
    }

    //all led text
    val allLEDText: List<LEDText>?
        get() {
            // Returns null, not an empty list, when the table has no rows, so callers must handle
            // null.
            Log.e(TAG, "getAllLEDText")
            val db = readableDatabase
            return getAllLEDText(db)
        }

    /**
     * Runs only when the database file is new. The default row is inserted after both tables
     * exist, and through the db handed in here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createDB(db)
        createArtDB(db)
        addDefault(db)
    }

    /**
     * Each step runs when the install is older than its version, so an old install takes every
     * step up to newVersion. The rows are rewritten in one pass, only after every column has been
     * added, because getAllLEDText and updateLEDText use all of them. Work goes through the
     * passed-in db because calling getWritableDatabase from inside onUpgrade throws a
     * recursive-call IllegalStateException.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_SHAPE INTEGER;")
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_FLASH INTEGER;")
        }
        if (oldVersion < 3) {
            createArtDB(db)
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_TEXT_SIZE INTEGER;")
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_BLUR_RADIUS INTEGER;")
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_CHANGE_COLOR_ENABLE INTEGER;")
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_CHANGE_COLOR_INTERVAL INTEGER;")
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE $TABLE_LEDTEXT ADD COLUMN $KEY_NEON_MODE INTEGER;")
        }
        // Runs for installs older than version 5, after the version 6 column has been added. From
        // version 3, each row gets textSize equal to its resolution, blurRadius 0, colour change
        // off and an interval of 2. From version 4, the stored textSize is kept and only the other
        // three fields are reset. From version 5 or later, no rows are rewritten.
        if (oldVersion < 5) {
            // Reading by position works here because each ALTER TABLE appends its column at the
            // end, in the same order that createDB declares them.
            val allLEDText = getAllLEDText(db)
            for (mLedText in allLEDText.orEmpty()) {
                //  update text size for old led text
                if (oldVersion < 4) mLedText.textSize = mLedText.resolution
                mLedText.blurRadius = 0
                mLedText.isChangeColorEnable = false
                mLedText.changeColorInterval = 2
                updateLEDText(db, mLedText)
            }
        }
    }

    /**
     * The column order here must match the indices in getLEDTextByCursor and the order in which
     * onUpgrade's ALTER TABLE steps append columns, because rows are read by position.
     */
    private fun createDB(db: SQLiteDatabase) {
        Log.e(TAG, "createDB")
        //led text table
        val CREATE_LEDTEXT_TABLE = "CREATE TABLE " + TABLE_LEDTEXT + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_TEXT + " TEXT," +
                KEY_RESOLUTION + " INTEGER," +
                KEY_ORIENTATION + " INTEGER, " +
                KEY_SPEED + " INTEGER," +
                KEY_FONT_COLOR + " INTEGER," +
                KEY_BG_COLOR + " INTEGER," +
                KEY_ANTI_ALIAS + " INTEGER," +
                KEY_SHAPE + " INTEGER," +
                KEY_FLASH + " INTEGER," +
                KEY_TEXT_SIZE + " INTEGER," +
                KEY_BLUR_RADIUS + " INTEGER," +
                KEY_CHANGE_COLOR_ENABLE + " INTEGER," +
                KEY_CHANGE_COLOR_INTERVAL + " INTEGER," +
                KEY_NEON_MODE + " INTEGER" +
                ")"
        db.execSQL(CREATE_LEDTEXT_TABLE)
    }

    /**
     * IF NOT EXISTS lets both onCreate and the version 3 upgrade step run this without failing
     * when the table already exists.
     */
    private fun createArtDB(db: SQLiteDatabase) {
        Log.d(TAG, "create art db")
        //art table
        val CREATE_ART_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_DATA + " TEXT," +
                KEY_THUMBNAIL + " TEXT," +
                KEY_NAME + " TEXT" +
                ")"
        db.execSQL(CREATE_ART_TABLE)
    }

    private fun addDefault(db: SQLiteDatabase) {
        Log.e(TAG, "addDefault")
        insertLEDText(getDefault(), db)
    }

    /**
     * Drops and rebuilds only led_text. The createArtDB call inside onCreate leaves the existing
     * arts table and its rows alone, so art survives and the text list ends up holding just the
     * default row.
     */
    fun reset() {
        val db = this.writableDatabase
        db.execSQL("DROP TABLE IF EXISTS $TABLE_LEDTEXT")
        this.onCreate(db)
    }

    /*
     * LED Text
     */
    fun insertLEDText(mLedText: LEDText) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_TEXT, mLedText.text)
        values.put(KEY_RESOLUTION, mLedText.resolution)
        values.put(KEY_ORIENTATION, mLedText.orientation)
        values.put(KEY_SPEED, mLedText.speed)
        values.put(KEY_FONT_COLOR, mLedText.fontColor)
        values.put(KEY_BG_COLOR, mLedText.bgColor)
        values.put(KEY_ANTI_ALIAS, if (mLedText.isAntiAlias) 1 else 0)
        values.put(KEY_SHAPE, mLedText.shape)
        values.put(KEY_FLASH, if (mLedText.isFlash) 1 else 0)
        values.put(KEY_TEXT_SIZE, mLedText.textSize)
        values.put(KEY_BLUR_RADIUS, mLedText.blurRadius)
        values.put(KEY_CHANGE_COLOR_ENABLE, if (mLedText.isChangeColorEnable) 1 else 0)
        values.put(KEY_CHANGE_COLOR_INTERVAL, mLedText.changeColorInterval)
        values.put(KEY_NEON_MODE, if (mLedText.isNeonMode) 1 else 0)
        // insert returns the new row id, or -1 on failure, so the caller's object holds either the
        // new id or -1 when nothing was written.
        mLedText.id = db.insert(TABLE_LEDTEXT, null, values).toInt()
    }

    /**
     * Uses the same column mapping as the public insert, but writes through the given db and
     * leaves mLedText.id unchanged, so onCreate can seed a row before the helper has handed out a
     * database.
     */
    private fun insertLEDText(mLedText: LEDText, db: SQLiteDatabase) {
        val values = ContentValues()
        values.put(KEY_TEXT, mLedText.text)
        values.put(KEY_RESOLUTION, mLedText.resolution)
        values.put(KEY_ORIENTATION, mLedText.orientation)
        values.put(KEY_SPEED, mLedText.speed)
        values.put(KEY_FONT_COLOR, mLedText.fontColor)
        values.put(KEY_BG_COLOR, mLedText.bgColor)
        values.put(KEY_ANTI_ALIAS, if (mLedText.isAntiAlias) 1 else 0)
        values.put(KEY_SHAPE, mLedText.shape)
        values.put(KEY_FLASH, if (mLedText.isFlash) 1 else 0)
        values.put(KEY_TEXT_SIZE, mLedText.textSize)
        values.put(KEY_BLUR_RADIUS, mLedText.blurRadius)
        values.put(KEY_CHANGE_COLOR_ENABLE, if (mLedText.isChangeColorEnable) 1 else 0)
        values.put(KEY_CHANGE_COLOR_INTERVAL, mLedText.changeColorInterval)
        values.put(KEY_NEON_MODE, if (mLedText.isNeonMode) 1 else 0)
        db.insert(TABLE_LEDTEXT, null, values)
    }

    fun queryLEDTextById(id: Int): LEDText? {
        val db = this.readableDatabase
        val cursor =
            db.query(TABLE_LEDTEXT, null, "$KEY_ID = ?", arrayOf(id.toString()), null, null, null)
        // use closes the cursor on every path; a null result means no row has that id.
        return cursor.use { if (it != null && it.moveToFirst()) getLEDTextByCursor(it) else null }
    }

    //update
    fun updateLEDText(mLedText: LEDText) {
        Log.e(TAG, "updateLEDText " + mLedText.text)
        val db = this.writableDatabase
        updateLEDText(db, mLedText)
    }

    /**
     * Overwrites every column of the row whose _id equals mLedText.id, and changes nothing when no
     * row matches. It takes an explicit db so that onUpgrade can call it without reopening the
     * database.
     */
    fun updateLEDText(db: SQLiteDatabase, mLedText: LEDText) {
        Log.e(TAG, "updateLEDText " + mLedText.text)
        val values = ContentValues()
        values.put(KEY_TEXT, mLedText.text)
        values.put(KEY_RESOLUTION, mLedText.resolution)
        values.put(KEY_ORIENTATION, mLedText.orientation)
        values.put(KEY_SPEED, mLedText.speed)
        values.put(KEY_FONT_COLOR, mLedText.fontColor)
        values.put(KEY_BG_COLOR, mLedText.bgColor)
        values.put(KEY_ANTI_ALIAS, if (mLedText.isAntiAlias) 1 else 0)
        values.put(KEY_SHAPE, mLedText.shape)
        values.put(KEY_FLASH, if (mLedText.isFlash) 1 else 0)
        values.put(KEY_TEXT_SIZE, mLedText.textSize)
        values.put(KEY_BLUR_RADIUS, mLedText.blurRadius)
        values.put(KEY_CHANGE_COLOR_ENABLE, if (mLedText.isChangeColorEnable) 1 else 0)
        values.put(KEY_CHANGE_COLOR_INTERVAL, mLedText.changeColorInterval)
        values.put(KEY_NEON_MODE, if (mLedText.isNeonMode) 1 else 0)
        db.update(TABLE_LEDTEXT, values, KEY_ID + "=?", arrayOf(mLedText.id.toString()))
    }

    //delete
    fun deleteLEDTextById(id: Int) {
        val db = this.writableDatabase
        // Deleting an id that does not exist removes nothing and raises no error.
        db.delete(TABLE_LEDTEXT, KEY_ID + "=?", arrayOf(id.toString()))
    }

    fun getAllLEDText(db: SQLiteDatabase): List<LEDText>? {
        Log.e(TAG, "getAllLEDText")
        val cursor: Cursor? = db.query(TABLE_LEDTEXT, null, null, null, null, null, null)
        // Walks the cursor from the first row and builds one LEDText per row; the cursor is closed
        // on both the filled and the empty path.
        if (cursor != null && cursor.moveToFirst()) {
            val mLedTexts: MutableList<LEDText> = ArrayList()
            do {
                val mLedText = getLEDTextByCursor(cursor)
                mLedTexts.add(mLedText)
            } while (cursor.moveToNext())
            cursor.close()
            return mLedTexts
        }
        cursor?.close()
        Log.e(TAG, "LEDText is null!!!")
        return null
    }

    /**
     * Reads by column position, so the cursor must come from a query with null columns, which
     * returns the table's columns in declared order: _id at 0 through neon_mode at 14. Anti-alias
     * is true for any nonzero value, while flash, colour change and neon mode need a value above
     * zero.
     */
    fun getLEDTextByCursor(cursor: Cursor): LEDText {
        val mLedText = LEDText()
        mLedText.id = cursor.getInt(0)
        mLedText.text = cursor.getString(1)
        mLedText.resolution = cursor.getInt(2)
        mLedText.orientation = cursor.getInt(3)
        mLedText.speed = cursor.getInt(4)
        mLedText.fontColor = cursor.getInt(5)
        mLedText.bgColor = cursor.getInt(6)
        mLedText.isAntiAlias = cursor.getInt(7) != 0
        mLedText.shape = cursor.getInt(8)
        mLedText.isFlash = cursor.getInt(9) > 0
        mLedText.textSize = cursor.getInt(10)
        mLedText.blurRadius = cursor.getInt(11)
        mLedText.isChangeColorEnable = cursor.getInt(12) > 0
        mLedText.changeColorInterval = cursor.getInt(13)
        mLedText.isNeonMode = cursor.getInt(14) > 0
        return mLedText
    }

    fun insertArt(artData: ArtData) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_NAME, artData.name)
        values.put(KEY_DATA, artData.data)
        values.put(KEY_THUMBNAIL, artData.thumbnail)
        // Stores the new row id back into artData, or -1 when the insert fails.
        artData.id = db.insert(TABLE_ARTS, null, values).toInt()
    }

    fun updateArt(artData: ArtData) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_NAME, artData.name)
        values.put(KEY_DATA, artData.data)
        values.put(KEY_THUMBNAIL, artData.thumbnail)
        db.update(TABLE_ARTS, values, KEY_ID + "=?", arrayOf(artData.id.toString()))
    }

    fun deleteArt(artData: ArtData) {
        val db = this.writableDatabase
        db.delete(TABLE_ARTS, KEY_ID + "=?", arrayOf(artData.id.toString()))
    }

    /**
     * Sorted by name in descending order, and returns an empty list rather than null when there is
     * no art. Columns are looked up by name here, unlike in the LED text reader.
     */
    fun queryArt(): List<ArtData> {
        val db = this.readableDatabase
        val cursor = db.query(TABLE_ARTS, null, null, null, null, null, "$KEY_NAME desc")
        val artList: MutableList<ArtData> = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val artData = ArtData()
                artData.id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                artData.name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                artData.data = cursor.getString(cursor.getColumnIndex(KEY_DATA))
                artData.thumbnail = cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL))
                artList.add(artData)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return artList
    }

    companion object {

        /**
         * Synchronized so that two threads racing on the first call cannot build two helpers. The
         * context from the first call is the one kept while the instance lives, and contexts
         * passed on later calls are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): DBHelper {
            if (mInstance == null) {
                mInstance = DBHelper(context)
            }
            return mInstance!!
        }

        private var mInstance: DBHelper? = null
        private val TAG = DBHelper::class.java.simpleName

        //led text table
        private const val DB_NAME = "LEDScreen.db"
        private const val TABLE_LEDTEXT = "led_text"
        private const val KEY_ID = "_id"
        private const val KEY_TEXT = "text"
        private const val KEY_RESOLUTION = "resolution"
        private const val KEY_ORIENTATION = "orientation"
        private const val KEY_SPEED = "speed"
        private const val KEY_FONT_COLOR = "font_color"
        private const val KEY_BG_COLOR = "bg_color"
        private const val KEY_ANTI_ALIAS = "anti_alias"
        private const val KEY_SHAPE = "shape"
        private const val KEY_FLASH = "flash"
        private const val KEY_TEXT_SIZE = "text_size"
        private const val KEY_BLUR_RADIUS = "blur_radius"
        private const val KEY_CHANGE_COLOR_ENABLE = "change_color_enable"
        private const val KEY_CHANGE_COLOR_INTERVAL = "change_color_interval"
        private const val KEY_NEON_MODE = "neon_mode"

        //art table
        val TABLE_ARTS = "arts"
        val KEY_DATA = "data"
        val KEY_THUMBNAIL = "thumbnail"
        val KEY_NAME = "name"
        /**
         * The open helper calls onUpgrade when the stored version is below this value, and the
         * highest step in onUpgrade handles versions below 6, so raising this value needs a
         * matching new step.
         */
        private const val DB_VERSION = 6
    }
}
