/*
 * Static helpers for the app's state and text input. getCurrentConference looks up the conference
 * whose server id equals the id stored in the app state, or takes the first conference when no id
 * is stored. getAlphaNumFilter wraps one letters-and-digits filter in the array form that an input
 * field's filter setter takes.
 */
package net.velrirel.withomni.omningutil;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.StringUtils;

import android.text.InputFilter;
import android.text.Spanned;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.util.regex.Pattern;

public class Common {

    public static ConferenceRecord getCurrentConference(GlobalVelrirel appState)
    {
        ConferenceRecord result = null;

        // With an id set, the list is searched in order for an exact string match on szServerID;
        // no match gives null. With no id, the first record is used, or null if the list is empty.
        if (!StringUtils.isNullOrEmpty(appState.m_szConferenceId)) {
            for (int i=0; i<appState.m_ArrayConference.size(); i++) {
                ConferenceRecord record = appState.m_ArrayConference.get(i);
                if (record.m_key.szServerID.compareTo(appState.m_szConferenceId) == 0) {
                    result = record;
                    break;
                }
            }
        }
        else if (appState.m_ArrayConference.size() > 0)
            result = appState.m_ArrayConference.get(0);

        return result;
    }

    public static InputFilter[] getAlphaNumFilter()
    {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); // rejects input containing anything but letters and digits
                if (!ps.matcher(source).matches()) {
                    // Returning "" throws away the whole inserted chunk, so pasting "ab-1" inserts
                    // nothing, not "ab1". A deletion has an empty source and also lands here, but
                    // replacing it with "" still removes the text.
                    return "";
                }
                return null;
            }
        };
        InputFilter[] filters = new InputFilter[1];
        filters[0] = filter;
        return filters;
    }
}
