// Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
// lacks: calendars, events, reminders and instances in an in-memory SQLite database.
package com.nortenor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register it with {@code Robolectric.setupContentProvider(CalendarProviderStub.class,
 * "com.android.calendar")}. Selection and selection arguments go to SQLite as given; the
 * caller_is_syncadapter parameter is ignored. Instances (instances/when/begin/end) are worked out
 * at each query from the events: a one-off event once, an event with a FREQ=DAILY or FREQ=WEEKLY
 * rule on each day of its BYDAY weekdays (every day for DAILY, its start's weekday for WEEKLY when
 * BYDAY names none), at its start's time of day in the default time zone, from its start on.
 * Other parts of the rule (INTERVAL, UNTIL, COUNT) are not read.
 */
public class CalendarProviderStub extends ContentProvider {

    private static final String AUTHORITY = "com.android.calendar";
    private static final String TABLE_CALENDARS = "Calendars";
    private static final String VIEW_CALENDARS = "view_calendars";
    private static final String TABLE_EVENTS = "Events";
    private static final String TABLE_REMINDERS = "Reminders";
    private static final String TABLE_INSTANCES = "Instances";
    private static final String VIEW_INSTANCES = "view_instances";

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int REMINDERS = 5;
    private static final int REMINDER_ID = 6;
    private static final int INSTANCES = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDER_ID);
        MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private static final Pattern DURATION = Pattern.compile(
            "[+-]?P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private static final String[] WEEKDAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private DatabaseHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // No name: the database lives in memory.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CALENDARS + " ("
                    + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calendars.ACCOUNT_NAME + " TEXT, "
                    + Calendars.ACCOUNT_TYPE + " TEXT, "
                    + Calendars.NAME + " TEXT, "
                    + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                    + Calendars.CALENDAR_COLOR + " INTEGER, "
                    + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                    + Calendars.VISIBLE + " INTEGER NOT NULL DEFAULT 1, "
                    + Calendars.SYNC_EVENTS + " INTEGER NOT NULL DEFAULT 1, "
                    + Calendars.OWNER_ACCOUNT + " TEXT, "
                    + Calendars.IS_PRIMARY + " INTEGER, "
                    + Calendars.CALENDAR_TIME_ZONE + " TEXT)");
            // As in the system provider, a calendar is primary when so marked, or else when its
            // owner is its account.
            db.execSQL("CREATE VIEW " + VIEW_CALENDARS + " AS SELECT "
                    + Calendars._ID + ", " + Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", "
                    + Calendars.NAME + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                    + Calendars.CALENDAR_COLOR + ", " + Calendars.CALENDAR_ACCESS_LEVEL + ", "
                    + Calendars.VISIBLE + ", " + Calendars.SYNC_EVENTS + ", " + Calendars.OWNER_ACCOUNT + ", "
                    + "COALESCE(" + Calendars.IS_PRIMARY + ", " + Calendars.OWNER_ACCOUNT + " = "
                    + Calendars.ACCOUNT_NAME + ") AS " + Calendars.IS_PRIMARY + ", "
                    + Calendars.CALENDAR_TIME_ZONE + " FROM " + TABLE_CALENDARS);
            db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                    + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Events.CALENDAR_ID + " INTEGER NOT NULL, "
                    + Events.TITLE + " TEXT, "
                    + Events.DESCRIPTION + " TEXT, "
                    + Events.EVENT_LOCATION + " TEXT, "
                    + Events.EVENT_COLOR + " INTEGER, "
                    + Events.DTSTART + " INTEGER, "
                    + Events.DTEND + " INTEGER, "
                    + Events.DURATION + " TEXT, "
                    + Events.EVENT_TIMEZONE + " TEXT, "
                    + Events.ALL_DAY + " INTEGER NOT NULL DEFAULT 0, "
                    + Events.RRULE + " TEXT, "
                    + Events.LAST_DATE + " INTEGER, "
                    + Events.HAS_ALARM + " INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_REMINDERS + " ("
                    + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Reminders.EVENT_ID + " INTEGER NOT NULL, "
                    + Reminders.MINUTES + " INTEGER, "
                    + Reminders.METHOD + " INTEGER)");
            // Filled afresh by each instances query.
            db.execSQL("CREATE TABLE " + TABLE_INSTANCES + " ("
                    + Instances._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Instances.EVENT_ID + " INTEGER NOT NULL, "
                    + Instances.BEGIN + " INTEGER NOT NULL, "
                    + Instances.END + " INTEGER NOT NULL)");
            db.execSQL("CREATE VIEW " + VIEW_INSTANCES + " AS SELECT "
                    + "i." + Instances._ID + " AS " + Instances._ID + ", "
                    + "i." + Instances.EVENT_ID + " AS " + Instances.EVENT_ID + ", "
                    + "i." + Instances.BEGIN + " AS " + Instances.BEGIN + ", "
                    + "i." + Instances.END + " AS " + Instances.END + ", "
                    + "e." + Events.CALENDAR_ID + " AS " + Instances.CALENDAR_ID + ", "
                    + "e." + Events.TITLE + " AS " + Instances.TITLE + ", "
                    + "e." + Events.DESCRIPTION + " AS " + Instances.DESCRIPTION + ", "
                    + "e." + Events.EVENT_LOCATION + " AS " + Instances.EVENT_LOCATION + ", "
                    + "e." + Events.EVENT_COLOR + " AS " + Instances.EVENT_COLOR + ", "
                    + "e." + Events.DTSTART + " AS " + Instances.DTSTART + ", "
                    + "e." + Events.DTEND + " AS " + Instances.DTEND + ", "
                    + "e." + Events.DURATION + " AS " + Instances.DURATION + ", "
                    + "e." + Events.EVENT_TIMEZONE + " AS " + Instances.EVENT_TIMEZONE + ", "
                    + "e." + Events.ALL_DAY + " AS " + Instances.ALL_DAY + ", "
                    + "e." + Events.RRULE + " AS " + Instances.RRULE + ", "
                    + "e." + Events.HAS_ALARM + " AS " + Instances.HAS_ALARM + ", "
                    + "c." + Calendars.CALENDAR_DISPLAY_NAME + " AS " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                    + "c." + Calendars.CALENDAR_COLOR + " AS " + Calendars.CALENDAR_COLOR + ", "
                    + "c." + Calendars.ACCOUNT_NAME + " AS " + Calendars.ACCOUNT_NAME + ", "
                    + "c." + Calendars.ACCOUNT_TYPE + " AS " + Calendars.ACCOUNT_TYPE + ", "
                    + "c." + Calendars.OWNER_ACCOUNT + " AS " + Calendars.OWNER_ACCOUNT + ", "
                    + "c." + Calendars.VISIBLE + " AS " + Calendars.VISIBLE
                    + " FROM " + TABLE_INSTANCES + " i"
                    + " JOIN " + TABLE_EVENTS + " e ON e." + Events._ID + " = i." + Instances.EVENT_ID
                    + " JOIN " + TABLE_CALENDARS + " c ON c." + Calendars._ID + " = e." + Events.CALENDAR_ID);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        if (match == INSTANCES) {
            List<String> segments = uri.getPathSegments();
            fillInstances(db, Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
            Cursor cursor = db.query(VIEW_INSTANCES, projection, selection, selectionArgs, null, null, sortOrder);
            // The rows are read now, before another query refills the instances table.
            cursor.getCount();
            return cursor;
        }
        if (match == CALENDARS) {
            // As in the system provider, account name and type given together as query
            // parameters narrow the query to that account.
            String accountName = uri.getQueryParameter(Calendars.ACCOUNT_NAME);
            String accountType = uri.getQueryParameter(Calendars.ACCOUNT_TYPE);
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
                selection = and(Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?", selection);
                selectionArgs = prepend(selectionArgs, accountName, accountType);
            }
        }
        String table = match == CALENDARS || match == CALENDAR_ID ? VIEW_CALENDARS : tableFor(uri, match);
        if (isItem(match)) {
            selection = and("_id=?", selection);
            selectionArgs = prepend(selectionArgs, Long.toString(ContentUris.parseId(uri)));
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != EVENTS && match != REMINDERS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Rows are stored as given: the system calendar provider rejects an event without a start
        // time or time zone, while here only the NOT NULL calendar id column can make the insert
        // throw.
        long id = helper.getWritableDatabase().insertOrThrow(tableFor(uri, match), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (isItem(match)) {
            selection = and("_id=?", selection);
            selectionArgs = prepend(selectionArgs, Long.toString(ContentUris.parseId(uri)));
        }
        return helper.getWritableDatabase().update(tableFor(uri, match), values, selection, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (isItem(match)) {
            selection = and("_id=?", selection);
            selectionArgs = prepend(selectionArgs, Long.toString(ContentUris.parseId(uri)));
        }
        // A row is removed outright whoever calls; the system provider removes an event only for a
        // sync adapter and otherwise marks it deleted and dirty.
        return helper.getWritableDatabase().delete(tableFor(uri, match), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI here, while the system provider returns one for its
        // event and reminder URIs.
        return null;
    }

    private static boolean isItem(int match) {
        return match == CALENDAR_ID || match == EVENT_ID || match == REMINDER_ID;
    }

    /** The table written for a calendars, events or reminders URI. */
    private static String tableFor(Uri uri, int match) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                return TABLE_CALENDARS;
            case EVENTS:
            case EVENT_ID:
                return TABLE_EVENTS;
            case REMINDERS:
            case REMINDER_ID:
                return TABLE_REMINDERS;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String clause, String selection) {
        return TextUtils.isEmpty(selection) ? clause : clause + " AND (" + selection + ")";
    }

    private static String[] prepend(String[] args, String... first) {
        int length = args == null ? 0 : args.length;
        String[] result = new String[first.length + length];
        System.arraycopy(first, 0, result, 0, first.length);
        if (args != null) {
            System.arraycopy(args, 0, result, first.length, length);
        }
        return result;
    }

    /** Replaces the instances table's rows with the instances overlapping [rangeBegin, rangeEnd). */
    private void fillInstances(SQLiteDatabase db, long rangeBegin, long rangeEnd) {
        db.beginTransaction();
        try {
            db.delete(TABLE_INSTANCES, null, null);
            Cursor events = db.query(TABLE_EVENTS, new String[]{Events._ID, Events.DTSTART, Events.DTEND,
                    Events.DURATION, Events.RRULE}, null, null, null, null, null);
            while (events.moveToNext()) {
                if (events.isNull(1)) {
                    continue;
                }
                long eventId = events.getLong(0);
                long start = events.getLong(1);
                String rrule = events.getString(4);
                // A one-off event ends at DTEND; a recurring one lasts its DURATION. Either
                // falls back on the other when missing.
                boolean useEnd = !events.isNull(2) && (TextUtils.isEmpty(rrule) || events.isNull(3));
                long length = useEnd ? events.getLong(2) - start : parseDuration(events.getString(3));
                for (long begin : occurrences(start, length, rrule, rangeBegin, rangeEnd)) {
                    ContentValues values = new ContentValues();
                    values.put(Instances.EVENT_ID, eventId);
                    values.put(Instances.BEGIN, begin);
                    values.put(Instances.END, begin + length);
                    db.insert(TABLE_INSTANCES, null, values);
                }
            }
            events.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Begin times of an event's occurrences that overlap [rangeBegin, rangeEnd). */
    private static List<Long> occurrences(long start, long length, String rrule, long rangeBegin, long rangeEnd) {
        List<Long> result = new ArrayList<>();
        String freq = ruleValue(rrule, "FREQ");
        if (!"DAILY".equals(freq) && !"WEEKLY".equals(freq)) {
            if (overlaps(start, length, rangeBegin, rangeEnd)) {
                result.add(start);
            }
            return result;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        boolean[] days = new boolean[8];
        String byDay = ruleValue(rrule, "BYDAY");
        boolean anyDay = false;
        if (byDay != null) {
            for (String token : byDay.split(",")) {
                token = token.trim();
                // An ordinal before the weekday (as in 1MO) is not read.
                String weekday = token.length() >= 2 ? token.substring(token.length() - 2) : token;
                for (int i = 0; i < WEEKDAYS.length; i++) {
                    if (WEEKDAYS[i].equals(weekday)) {
                        days[Calendar.SUNDAY + i] = true;
                        anyDay = true;
                    }
                }
            }
        }
        if (!anyDay) {
            if ("DAILY".equals(freq)) {
                for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                    days[i] = true;
                }
            } else {
                days[first.get(Calendar.DAY_OF_WEEK)] = true;
            }
        }
        // Walk day by day from the later of the event's start and the range's start (less the
        // event's length, for an occurrence begun the day before), up to the range's end.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Math.max(start, rangeBegin - Math.max(length, 0)));
        day.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, first.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, first.get(Calendar.MILLISECOND));
        day.add(Calendar.DAY_OF_MONTH, -1);
        while (day.getTimeInMillis() < rangeEnd) {
            long begin = day.getTimeInMillis();
            if (begin >= start && days[day.get(Calendar.DAY_OF_WEEK)] && overlaps(begin, length, rangeBegin, rangeEnd)) {
                result.add(begin);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /** Whether [begin, begin + length) overlaps [rangeBegin, rangeEnd); an empty one counts at its begin. */
    private static boolean overlaps(long begin, long length, long rangeBegin, long rangeEnd) {
        long end = begin + Math.max(length, 0);
        return begin < rangeEnd && (end > rangeBegin || (begin == end && begin >= rangeBegin));
    }

    /** The value of one NAME=value part of a recurrence rule, or null. */
    private static String ruleValue(String rrule, String name) {
        if (rrule == null) {
            return null;
        }
        for (String part : rrule.split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase(name)) {
                return part.substring(equals + 1).trim().toUpperCase();
            }
        }
        return null;
    }

    /** Milliseconds of an RFC 5545 duration such as "PT1H" or "P3600S"; 0 when unreadable. */
    private static long parseDuration(String duration) {
        if (duration == null) {
            return 0;
        }
        Matcher m = DURATION.matcher(duration.trim());
        if (!m.matches()) {
            return 0;
        }
        long seconds = group(m, 1) * 7 * 86400 + group(m, 2) * 86400 + group(m, 3) * 3600
                + group(m, 4) * 60 + group(m, 5);
        return (duration.trim().startsWith("-") ? -seconds : seconds) * 1000;
    }

    private static long group(Matcher m, int index) {
        return m.group(index) == null ? 0 : Long.parseLong(m.group(index));
    }
}
