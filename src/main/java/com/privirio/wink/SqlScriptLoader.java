/*
 * Loads SQL scripts from the app's assets under db_sqls and splits them into statements for table
 * creation, seed data and version upgrades. Each load method builds an asset name from the table
 * name, opens it, passes the stream to readStatements and closes the stream in finally. Any
 * failure is logged and returned as null, so a missing script and a broken one look the same to
 * callers.
 */
package com.privirio.wink;

import android.content.Context;
import android.content.res.AssetManager;

import app.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SqlScriptLoader {

    private static String getSqlDirectory() {
        return "db_sqls";
    }

    public static List<String> loadCreateSql(Context context, String tableName) {
        AssetManager assetManager = context.getAssets();
        // For the table "videos" this resolves to db_sqls/videos_create.sql.
        String sqlAssetName = String.format(Locale.US, "%s/%s_create.sql", getSqlDirectory(), tableName);

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(sqlAssetName);
            return readStatements(inputStream);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static List<String> loadDataSql(Context context, String tableName) {
        AssetManager assetManager = context.getAssets();
        String sqlAssetName = String.format(Locale.US, "%s/%s_data.sql", getSqlDirectory(), tableName);

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(sqlAssetName);
            return readStatements(inputStream);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static List<String> loadUpgradeSql(Context context, String tableName, int oldVersion, int newVersion) {
        AssetManager assetManager = context.getAssets();
        // Locale.US keeps the version digits ASCII; an upgrade from 1 to 2 reads
        // db_sqls/videos_upgrade_1_2.sql.
        String sqlAssetName = String.format(Locale.US, "%s/%s_upgrade_%d_%d.sql", getSqlDirectory(), tableName, oldVersion, newVersion);

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(sqlAssetName);
            return readStatements(inputStream);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // Splits a SQL script into ';'-terminated statements, skipping blank and comment lines.
    public static List<String> readStatements(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset; the reader is not closed here because the
        // caller closes the underlying stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // Stays null until the first complete statement, so a script with no line ending in ';'
        // yields null rather than an empty list.
        List<String> statements = null;
        String line;
        StringBuilder statementBuilder = null;
        boolean firstLine = true;
        while ((line = reader.readLine()) != null) {
            line = line.trim();

            // Only whole lines are skipped, so a "--" comment that follows SQL on the same line
            // stays part of the statement.
            if (line.length() == 0 || line.startsWith("--") || line.startsWith("##")) {
                continue;
            }

            // firstLine is true at the start of each statement, so each statement gets a fresh
            // builder and later lines are joined by one space: "CREATE TABLE t (" then "id
            // INTEGER);" becomes "CREATE TABLE t ( id INTEGER);".
            if (firstLine) {
                firstLine = false;
                statementBuilder = new StringBuilder();
            } else {
                statementBuilder.append(" ");
            }
            statementBuilder.append(line);

            // A statement ends only at a line ending in ';', so two statements on one line stay
            // together, and trailing text without ';' at end of input is dropped.
            if (line.endsWith(";")) {
                firstLine = true;

                // add the statement
                String statement = statementBuilder.toString();
                if (statements == null) {
                    statements = new ArrayList<>();
                }
                statements.add(statement);

                statementBuilder = null;
            }

        }
        return statements;
    }

}
