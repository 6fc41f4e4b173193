package com.belroria.blue.infra.models;

import com.belroria.blue.BluePreferences;

/**
 * What the app tells the infra layer about itself, and the mark that the move of the old data to
 * the infra layer is done.
 */
public class InfraAppInfo {
    public static final String MIGRATION_COMPLETED_KEY = "infraMigrationCompleted";

    public boolean isMigrationCompleted() {
        return BluePreferences.getInstance().getSharedPreferences().getBoolean(MIGRATION_COMPLETED_KEY, false);
    }

    public void completeMigration() {
        BluePreferences.getInstance().getSharedPreferences().edit().putBoolean(MIGRATION_COMPLETED_KEY, true).apply();
    }
}
