package com.dialog.suota.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Uuid {

    // Walks the length/type/data structures of BLE advertisement data and collects the service UUIDs
    public static List<java.util.UUID> parseFromAdvertisementData(byte[] advertisedData) {
        List<java.util.UUID> uuids = new ArrayList<>();
        // Advertisement fields are little-endian, so multi-byte UUIDs are read low byte first.
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;
            // The length byte counts the type byte plus the data. A field claiming more than
            // remains stops parsing instead of reading past the array.
            if (length > buffer.remaining()) break;

            byte type = buffer.get();
            int end = buffer.position() + length - 1;
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (end - buffer.position() >= 2) {
                        // For example, bytes 0x0D 0x18 give 0x180D, which becomes
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        uuids.add(java.util.UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (end - buffer.position() >= 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new java.util.UUID(msb, lsb));
                    }
                    break;

                default:
                    break;
            }
            // Skips unknown types and leftover bytes too short for one UUID.
            buffer.position(end);
        }
        return uuids;
    }
}
