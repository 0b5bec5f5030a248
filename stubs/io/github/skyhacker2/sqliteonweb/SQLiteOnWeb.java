// Stand-in for io.github.skyhacker2.sqliteonweb.SQLiteOnWeb (debug database web viewer): only logs, serves nothing.
package io.github.skyhacker2.sqliteonweb;

import android.content.Context;
import android.util.Log;

public class SQLiteOnWeb {
    public static SQLiteOnWeb init(Context context) {
        return new SQLiteOnWeb();
    }

    public void start() {
        Log.d("SQLiteOnWeb", "database web viewer not available in this build");
    }
}
