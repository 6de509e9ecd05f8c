package app.telemetry.data;

import java.util.List;

import app.model.TelemetryData;

/**
 * Read, write, count and delete calls for TelemetryData records. Most calls filter by the aPage or
 * cKey strings.
 */
public interface TimingRecordDao {

    void updateStatusByName(String cKey, String sValue, long aValue, String tValue, long id);

    List<TelemetryData> getAllTimingRecordsByStatus(String aPage, String cKey);

    List<TelemetryData> getAllTimingRecordsByStatus(String aPage);

    List<String>  fetchParameterNames(String aPage);

    List<TelemetryData> getAllByName(String aPage, String cKey);

    TelemetryData getLastRecordByStatus(String aPage, String cKey);

    String getLastRecordedValue(String aPage, String cKey);

    long getMaxTimeStamp(String aPage, String cKey);

    String getSubtype(String aPage);

    long insertTelemetryData(TelemetryData eData);

    void updateTelemetryDataList(TelemetryData... eData);

    void clearAll();

    void updateTimingRecordById(String ts, String sValue, long id);

    void updateTimingRecord(String cKey, String sValue, long aValue, String tValue, long id);

    void updateStatus(String cKey, String aValue);

    void deleteByName(String cKey);

    void updateEndTimeById(long rValue, long bu_ts_upload);

    int countAll();

    int countByName(String cKey, String aValue);

    List<String> getAllParams(String uName, String trackName);

    List<String> getStartTimeParameterNames(String uName, String trackName, String sInfo);

    int getUnSyncedPreviousRecords(String cKey, String aValue, String mInfo);

    List<TelemetryData> getUnSyncedParamsFor(String cKey, String aValue, String pValue, String mValue);

    List<TelemetryData> getTimingRecordsByNames(String cKey, String aValue, String mValue);

}
