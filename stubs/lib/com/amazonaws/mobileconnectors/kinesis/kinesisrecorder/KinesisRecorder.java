/*
 * Stand-in for the AWS Mobile SDK for Android's KinesisRecorder (its Kinesis connector,
 * aws-android-sdk-kinesis, is not served on the registries here). Records are kept in a file in the
 * recorder's directory until they are submitted; submitAllRecords sends them per stream as Kinesis
 * PutRecords requests (JSON protocol) through aws-android-sdk-core's AmazonHttpClient, signed with
 * its AWS4Signer, and keeps the ones Kinesis did not take. A refused request comes back as the
 * core's AmazonServiceException (error code, type and status). The endpoint is the region's,
 * unless the setting icx.kinesis.endpoint names another one.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceResponse;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.Signer;
import com.amazonaws.http.AmazonHttpClient;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.HttpResponse;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.http.JsonErrorResponseHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.transform.JsonErrorUnmarshaller;
import com.amazonaws.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KinesisRecorder {

    private static final int MAX_RECORDS_PER_REQUEST = 500;

    private final File recordsFile;
    private final AWSCredentialsProvider credentialsProvider;
    private final AmazonHttpClient client;
    private final AWS4Signer signer = new AWS4Signer();
    private final URI endpoint;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        recordsFile = new File(directory, "kinesis_records");
        this.credentialsProvider = credentialsProvider;
        client = new AmazonHttpClient(config.getClientConfiguration());
        signer.setServiceName("kinesis");
        signer.setRegionName(region.getName());
        String configured = System.getProperty("icx.kinesis.endpoint");
        endpoint = URI.create(configured != null && !configured.isEmpty() ? configured
                : "https://" + Region.getRegion(region).getServiceEndpoint("kinesis"));
    }

    /** Keeps one record for the stream; each line of the file is "stream TAB base64(data)". */
    public synchronized void saveRecord(byte[] data, String streamName) {
        // Unlike the SDK's recorder, no limit on the stored size is checked before a record is
        // appended.
        String line = streamName + "\t" + Base64.getEncoder().encodeToString(data) + "\n";
        try {
            Files.write(recordsFile.toPath(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("saveRecord: " + e.getMessage(), e);
        }
    }

    /**
     * Sends every kept record. Records Kinesis answers with an error code stay kept; an exception
     * from the client (no connection, a refused request as AmazonServiceException) leaves all
     * unsent records kept and is thrown on.
     */
    public synchronized void submitAllRecords() {
        Map<String, List<String>> byStream = new LinkedHashMap<>();
        for (String line : readLines()) {
            int tab = line.indexOf('\t');
            byStream.computeIfAbsent(line.substring(0, tab), s -> new ArrayList<>()).add(line.substring(tab + 1));
        }
        List<String> kept = new ArrayList<>();
        try {
            for (Map.Entry<String, List<String>> stream : byStream.entrySet()) {
                List<String> records = stream.getValue();
                while (!records.isEmpty()) {
                    List<String> batch = new ArrayList<>(records.subList(0, Math.min(MAX_RECORDS_PER_REQUEST, records.size())));
                    JSONArray results = putRecords(stream.getKey(), batch);
                    for (int i = 0; i < batch.size(); i++) {
                        if (results.getJSONObject(i).has("ErrorCode")) {
                            kept.add(stream.getKey() + "\t" + batch.get(i));
                        }
                    }
                    records.subList(0, batch.size()).clear();
                }
            }
        } catch (RuntimeException | JSONException e) {
            for (Map.Entry<String, List<String>> stream : byStream.entrySet()) {
                for (String record : stream.getValue()) {
                    kept.add(stream.getKey() + "\t" + record);
                }
            }
            writeLines(kept);
            throw e instanceof RuntimeException ? (RuntimeException) e : new AmazonClientException("PutRecords: " + e.getMessage(), e);
        }
        writeLines(kept);
    }

    /** One signed PutRecords request; returns its per-record results, in the order sent. */
    private JSONArray putRecords(String stream, List<String> records) throws JSONException {
        JSONArray entries = new JSONArray();
        for (String record : records) {
            entries.put(new JSONObject().put("Data", record).put("PartitionKey", UUID.randomUUID().toString()));
        }
        byte[] body = new JSONObject().put("StreamName", stream).put("Records", entries).toString().getBytes(StandardCharsets.UTF_8);
        DefaultRequest<Void> request = new DefaultRequest<>("Kinesis");
        request.setHttpMethod(HttpMethodName.POST);
        request.setEndpoint(endpoint);
        request.addHeader("X-Amz-Target", "Kinesis_20131202.PutRecords");
        request.addHeader("Content-Type", "application/x-amz-json-1.1");
        request.addHeader("Content-Length", String.valueOf(body.length));
        request.setContent(new ByteArrayInputStream(body));
        ExecutionContext context = new ExecutionContext() {
            @Override
            public Signer getSignerByURI(URI uri) {
                return signer;
            }
        };
        context.setCredentials(credentialsProvider.getCredentials());
        return client.execute(request, new HttpResponseHandler<AmazonWebServiceResponse<JSONArray>>() {
            @Override
            public AmazonWebServiceResponse<JSONArray> handle(HttpResponse response) throws Exception {
                AmazonWebServiceResponse<JSONArray> answer = new AmazonWebServiceResponse<>();
                answer.setResult(new JSONObject(IOUtils.toString(response.getContent())).getJSONArray("Records"));
                return answer;
            }

            @Override
            public boolean needsConnectionLeftOpen() {
                return false;
            }
        }, new JsonErrorResponseHandler(Collections.singletonList(new JsonErrorUnmarshaller())), context).getAwsResponse();
    }

    public synchronized void deleteAllRecords() {
        recordsFile.delete();
    }

    private List<String> readLines() {
        try {
            return recordsFile.exists() ? Files.readAllLines(recordsFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException("readRecords: " + e.getMessage(), e);
        }
    }

    private void writeLines(List<String> lines) {
        try {
            if (lines.isEmpty()) {
                recordsFile.delete();
            } else {
                Files.write(recordsFile.toPath(), lines, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("writeRecords: " + e.getMessage(), e);
        }
    }
}
