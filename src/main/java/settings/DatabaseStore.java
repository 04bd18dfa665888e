/*
 * Gives the settings store a database backend by wrapping a DatabaseHelper in a DatabaseBackend
 * and assigning it to the inherited backend field. The constructor and reset build that pair the
 * same way, so after reset every read and write goes to the new helper.
 */
package settings;

import android.content.Context;

import common.Logger;
import db.DatabaseHelper;
import db.HelperConfig;
import keyvalue.BaseStore;
import keyvalue.DatabaseBackend;

class DatabaseStore extends BaseStore {
    private DatabaseHelper database;
    private final Context context;

    DatabaseStore(Context context) {
        this.context = context;
        database = new DatabaseHelper(context, new HelperConfig());
        backend = new DatabaseBackend(database);
    }

    // Closes the current helper and reopens the database with a fresh one.
    @Override
    protected void reset() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            // A failed close is only logged, and reset still goes on to build the new helper and
            // backend.
            Logger.error("Helpshift_RetryKeyValue", "Error in closing DB", e);
        }
        database = new DatabaseHelper(context, new HelperConfig());
        backend = new DatabaseBackend(database);
    }
}
