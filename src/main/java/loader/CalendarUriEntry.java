/*
 * An immutable value pair: both fields are final and set only by the constructor, and the getters
 * return them as given, null included.
 */
package loader;

import android.net.Uri;

/**
 * One calendar account: its name, which SyncSettingsActivity2 uses as the group name, and the URI
 * of that account's calendars.
 */
public class CalendarUriEntry {

    private final String groupName;
    private final Uri uri;

    public CalendarUriEntry(String groupName, Uri uri) {
        this.groupName = groupName;
        this.uri = uri;
    }

    public String getGroupName() {
        return groupName;
    }

    public Uri getUri() {
        return uri;
    }
}
