/*
 * Stand-in for the AWS Mobile SDK for Android's KinesisRecorder (the Android SDK is not served on
 * the registries here). Records are kept in a file in the recorder's directory until they are
 * submitted; submitAllRecords sends them per stream with the AWS Java SDK's Kinesis client
 * (PutRecords, JSON protocol as on Android) and keeps the ones Kinesis did not take. The endpoint
 * is the region's, unless the setting icx.kinesis.endpoint names another one. TLS goes through a
 * plain javax.net socket factory: Android's own org.apache.http.conn.ssl classes hide the ones the
 * Java SDK's default TLS factory needs.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

public class KinesisRecorder {

    private static final int MAX_RECORDS_PER_REQUEST = 500;

    private final File recordsFile;
    private final AmazonKinesis kinesis;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        System.setProperty(SDKGlobalConfiguration.AWS_CBOR_DISABLE_SYSTEM_PROPERTY, "true");
        recordsFile = new File(directory, "kinesis_records");
        config.getClientConfiguration().getApacheHttpClientConfig().setSslSocketFactory(new TlsSocketFactory());
        AmazonKinesisClientBuilder builder = AmazonKinesisClientBuilder.standard()
                .withCredentials(credentialsProvider)
                .withClientConfiguration(config.getClientConfiguration());
        String endpoint = System.getProperty("icx.kinesis.endpoint");
        if (endpoint != null && !endpoint.isEmpty()) {
            builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region.getName()));
        } else {
            builder.withRegion(region);
        }
        kinesis = builder.build();
    }

    /** Keeps one record for the stream; each line of the file is "stream TAB base64(data)". */
    public synchronized void saveRecord(byte[] data, String streamName) {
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
     * from the client (no connection, rejected request) leaves all unsent records kept and is
     * thrown on.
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
                    List<PutRecordsRequestEntry> entries = new ArrayList<>();
                    for (String record : batch) {
                        entries.add(new PutRecordsRequestEntry()
                                .withData(ByteBuffer.wrap(Base64.getDecoder().decode(record)))
                                .withPartitionKey(UUID.randomUUID().toString()));
                    }
                    PutRecordsResult result = kinesis.putRecords(new PutRecordsRequest()
                            .withStreamName(stream.getKey()).withRecords(entries));
                    for (int i = 0; i < batch.size(); i++) {
                        if (result.getRecords().get(i).getErrorCode() != null) {
                            kept.add(stream.getKey() + "\t" + batch.get(i));
                        }
                    }
                    records.subList(0, batch.size()).clear();
                }
            }
        } catch (RuntimeException e) {
            for (Map.Entry<String, List<String>> stream : byStream.entrySet()) {
                for (String record : stream.getValue()) {
                    kept.add(stream.getKey() + "\t" + record);
                }
            }
            writeLines(kept);
            throw e;
        }
        writeLines(kept);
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

    /** Opens TLS connections with the platform's socket factory and hostname check. */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name " + target + " does not match the certificate");
            }
            return ssl;
        }
    }
}
