package com.tormero.babytracker.ui.tools;

import com.tormero.babytracker.db.model.RecordType;

// Opens the tool screen of a record type (home tool buttons, in-progress and latest activity items).
public interface ActivityCallback {
    void openTool(RecordType type);
}
