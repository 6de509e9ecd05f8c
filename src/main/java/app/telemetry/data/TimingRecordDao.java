package app.telemetry.data;

import java.util.List;

import app.model.TelemetryData;

/**
 * Read, write, count and delete calls for TelemetryData records. Most calls filter by the aPage or
 * cKey strings.
 */
public interface TimingRecordDao {

    void insertRecord(String cKey, String sValue, long aValue, String tValue, long id);

    List<TelemetryData> findRecords(String aPage, String cKey);

    List<TelemetryData> findAllByName(String aPage);

    List<String>  listKeys(String aPage);

    List<TelemetryData> findAllBy(String aPage, String cKey);

    TelemetryData findRecord(String aPage, String cKey);

    String findValue(String aPage, String cKey);

    long findLongValue(String aPage, String cKey);

    String findTypeOf(String aPage);

    long insertEntry(TelemetryData eData);

    void insertAll(TelemetryData... eData);

    void clearAll();

    void updateTimestamp(String ts, String sValue, long id);

    void upsertRecord(String cKey, String sValue, long aValue, String tValue, long id);

    void deleteByKey(String cKey, String aValue);

    void deleteByName(String cKey);

    void deleteOlderThan(long rValue, long bu_ts_upload);

    int countAll();

    int countByKey(String cKey, String aValue);

    List<String> queryNames(String uName, String trackName);

    List<String> queryNamesFiltered(String uName, String trackName, String sInfo);

    int countMatching(String cKey, String aValue, String mInfo);

    List<TelemetryData> queryRecords(String cKey, String aValue, String pValue, String mValue);

    List<TelemetryData> queryInRange(String cKey, String aValue, String mValue);

}
