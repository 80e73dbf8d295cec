/*
 * Writes one ad-status key and value to the debug log and sends them as an "ADstatus" event whose
 * map holds only that pair.
 */
package com.privirio.ad;

import com.privirio.common.EventLog;

import app.base.log.Logger;

import java.util.HashMap;

public class AdStatusLogger {

    public static void log(String key, String value) {
        Logger.d(key, value);
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        EventLog.getInstance().logEventMap("ADstatus", params);
    }
}
