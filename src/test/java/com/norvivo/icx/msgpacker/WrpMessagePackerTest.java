/*
 * Checks WrpMessagePacker's MessagePack encoding of WRP frames with the separate msgpack-core
 * decoder. A request with extra keys still decodes. Metadata appended to an event lands inside its
 * map, or adds nothing when empty. A reply's header counts only the fields actually written.
 * strictMap reads exactly one map and rejects trailing bytes. A header count that disagrees with
 * the pairs written therefore shows up as leftover bytes or a decode failure.
 */
package com.norvivo.icx.msgpacker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import mgmt.agent.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class WrpMessagePackerTest {

    private static final byte[] GET = "{\"command\":\"GET\",\"names\":[\"Device.DeviceInfo.\"]}"
            .getBytes(StandardCharsets.UTF_8);

    /** Reads the frame as one MessagePack map, as any WRP peer does, and fails on leftover bytes. */
    private static Map<Value, Value> strictMap(byte[] frame) throws Exception {
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(frame);
        // asMapValue throws if the first value is not a map.
        Map<Value, Value> map = unpacker.unpackValue().asMapValue().map();
        // If the header announces fewer entries than were written, the extra pairs remain and
        // hasNext is true.
        assertFalse("bytes after the map", unpacker.hasNext());
        return map;
    }

    private static String text(Map<Value, Value> map, String key) {
        Value value = map.get(org.msgpack.value.ValueFactory.newString(key));
        // Returns null for an absent key. Otherwise it uses toString, which renders a string as
        // its text and a map as JSON, as the metadata assertion relies on.
        return value == null ? null : value.toString();
    }

    @Test
    public void requestWithUnknownKeysIsDecoded() throws Exception {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        // The header count of 7 matches the seven pairs below. Several of them, and the double in
        // metadata, are never asserted; decoding only has to get past them.
        packer.packMapHeader(7);
        packer.packString("msg_type").packInt(3);
        packer.packString("qos").packInt(50);
        packer.packString("session_id").packString("source");
        packer.packString("source").packString("dns:webpa.example/api");
        packer.packString("dest").packString("serial:PID1/config");
        packer.packString("metadata").packMapHeader(2)
                .packString("ratio").packDouble(0.5).packString("model").packString("X1");
        packer.packString("payload").packBinaryHeader(GET.length).writePayload(GET);

        // msg_type 3 must decode to a WrpReqMsg, or the cast fails.
        WrpReqMsg in = (WrpReqMsg) WrpMessagePacker.unpackWrpMessage(packer.toByteArray(), 0);
        assertEquals("dns:webpa.example/api", in.source);
        assertEquals("serial:PID1/config", in.dest);
        // Metadata pairs keep their order, so index 1 is the model pair.
        assertEquals("X1", in.metadata[1].value);
        assertArrayEquals(GET, in.payload);
    }

    @Test
    public void eventFrameHoldsItsMetadataOrNone() throws Exception {
        WrpEventMsg event = new WrpEventMsg();
        event.source = "serial:PID1";
        event.dest = "event:device-connect/serial:PID1";
        event.payload = "{}".getBytes(StandardCharsets.UTF_8);
        // payloadSize is kept in step with payload by hand.
        event.payloadSize = event.payload.length;
        Data model = new Data();
        model.name = "model";
        model.value = "X1";

        // As DeviceEventPublisher sends it: the packed event with the packed metadata appended.
        byte[] packed = WrpMessagePacker.packWrpMessage(event, 0);
        // Encoded metadata is appended to the packed event bytes, which must still read as one
        // map.
        byte[] withMeta = WrpMessagePacker.appendEncodedData(packed,
                WrpMessagePacker.wrpPackMetadata(new Data[] {model}));
        // The metadata becomes a nested map under the metadata key.
        assertEquals("{\"model\":\"X1\"}", text(strictMap(withMeta), "metadata"));

        byte[] without = WrpMessagePacker.appendEncodedData(packed, WrpMessagePacker.wrpPackMetadata(new Data[0]));
        Map<Value, Value> map = strictMap(without);
        // Empty metadata adds no entry: the map keeps four entries and no metadata key.
        assertEquals(4, map.size());
        assertNull(text(map, "metadata"));
    }

    /** A request in and a reply out, as MessageQueueWorker does: decode, handle, encode. */
    @Test
    public void replyHeaderCountsOnlyPackedFields() throws Exception {
        WrpReqMsg request = new WrpReqMsg();
        request.dest = "serial:PID1/config";
        // transactionUuid and contentType are set to empty strings rather than left unset.
        request.transactionUuid = "";
        request.contentType = "";
        request.payload = "{\"command\":\"REBOOT\"}".getBytes(StandardCharsets.UTF_8);
        request.payloadSize = request.payload.length;
        SkySystemServer.install(new Properties());
        // The request goes through a pack/unpack round trip, so the handler gets a decoded frame
        // like one from the link.
        WrpReqMsg in = (WrpReqMsg) WrpMessagePacker.unpackWrpMessage(WrpMessagePacker.packWrpMessage(request, 0), 0);
        WrpReqMsg response = (WrpReqMsg) new RequestHandler(RuntimeEnvironment.getApplication()).handleMessage(in);
        // The reply's contentType is set to empty before packing.
        response.contentType = "";

        Map<Value, Value> map = strictMap(WrpMessagePacker.packWrpMessage(response, 0));
        // The reply carries the request's dest as its source, and writes no dest at all.
        assertNull(text(map, "dest"));
        assertEquals("serial:PID1/config", text(map, "source"));
        assertEquals("3", text(map, "msg_type"));
    }
}
