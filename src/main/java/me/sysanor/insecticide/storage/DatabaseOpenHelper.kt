package me.sysanor.insecticide.storage

import com.common.android.utils.ContextHelper
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

/**
 * Opens the timezone database that is shipped in the app's assets.
 */
internal class DatabaseOpenHelper : SQLiteAssetHelper(
        ContextHelper.getContext(),
        DATABASE_NAME, null,
        DATABASE_VERSION) {

    companion object {
        /**
         * SQLiteAssetHelper looks for this name in the assets' databases folder.
         */
        private val DATABASE_NAME = "Timezone.sqlite"
        private val DATABASE_VERSION = 1
    }
}
