package com.autonavi.aps.amapapi.restruct;

/**
 * A cell of the current scan, as handed to HistoryLocationRecorder.produceContextContent, which only counts them.
 */
public class Cgi {
}
