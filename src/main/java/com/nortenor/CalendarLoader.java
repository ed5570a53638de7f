/*
 * Loads off the main thread the account of the calendar with the lowest _ID and caches it.
 * loadInBackground queries and builds the filtered URI, deliverResult stores the result and passes
 * it on only while started, onStartLoading reuses the cache or forces a load, and onReset cancels
 * and clears the cache.
 */
package com.nortenor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.AsyncTaskLoader;

import loader.CalendarUriEntry;

/**
 * Reads the first calendar account from the calendar provider and delivers its name with the URI
 * of its calendars (CalendarContract.Calendars.CONTENT_URI narrowed to that account). Nothing is
 * delivered when the provider holds no calendar.
 */
public class CalendarLoader extends AsyncTaskLoader<CalendarUriEntry> {

    /**
     * Last result; null before the first successful load, after reset, or when no calendar exists,
     * and in each of those cases the next start queries again.
     */
    private CalendarUriEntry entry;

    public CalendarLoader(Context context) {
        super(context);
    }

    @Override
    public CalendarUriEntry loadInBackground() {
        String[] projection = new String[]{
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE
        };
        Cursor cursor = getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                projection, null, null, CalendarContract.Calendars._ID + " ASC");
        // A null cursor means the query could not run; the null result is then stored but not
        // delivered.
        if (cursor == null) {
            return null;
        }
        CalendarUriEntry result = null;
        // With _ID ASC the first row is the lowest id; an empty cursor leaves result null.
        if (cursor.moveToFirst()) {
            String accountName = cursor.getString(0);
            String accountType = cursor.getString(1);
            // The provider narrows a Calendars query to one account when both the account name
            // and type are given as query parameters.
            Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                    .build();
            result = new CalendarUriEntry(accountName, uri);
        }
        // Closed on both the found and empty paths before returning.
        cursor.close();
        return result;
    }

    @Override
    public void deliverResult(CalendarUriEntry data) {
        entry = data;
        // SyncSettingsActivity2 reads the entry without a null check.
        if (isStarted() && data != null) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (entry != null) {
            deliverResult(entry);
        } else {
            // No cached entry, so a fresh background load runs even though no change was reported.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        entry = null;
    }
}
