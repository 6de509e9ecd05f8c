package app.telemetry.data;

import java.util.List;

import app.model.TelemetryData;

/**
 * Read, write, count and delete calls for TelemetryData records. Most calls filter by the
 * parameterName or status columns.
 */
public interface TelemetryDataDao {

    void updateUptimeAndStatus(String name, String duration, long currentUpTime, String status, long id);

    List<TelemetryData> getAllByStatus(String strStatus1, String strStatus2);

    List<TelemetryData> getAllByStatus(String strStatus);

    List<String>  fetchParameterNames(String status);

    List<TelemetryData> getAllByName(String parameterName, String status);

    TelemetryData getLastRecordByStatus(String strName, String strStatus1);

    String getLastRecordedValue(String parameterName, String status);

    long getLastTimeStamp(String parameterName, String status);

    String getPackageName(String parameterName);

    long insertTelemetryData(TelemetryData data);

    void updateTelemetryDataList(TelemetryData... data);

    void clearAll();

    void updateStatusByNameAndTime(String status, String name, long timestamp);

    void updateTimeAndStatus(String name, String durationType, long timeStamp, String status, long id);

    void updateStatus(String newStatus, String oldStatus);

    void deleteByStatus(String status);

    void updateEndTimeById(long endTime, long id);

    int countAll();

    int countByName(String parameterName, String status);

    List<String> getParameterValues(String parameterName, String status);

    List<String> getStartTimeParameterNames(String status, String durationType1, String durationType2);

    int getUnSyncedPreviousRecords(String name, String status1, String status2);

    List<TelemetryData> getUnSyncedParamsFor(String name1, String name2, String status, String packageName);

    List<TelemetryData> getAllByNames(String strName1, String strName2, String status);

}
