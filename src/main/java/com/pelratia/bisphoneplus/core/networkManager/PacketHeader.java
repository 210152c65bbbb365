/*
 * Fields of an incoming frame's six-byte header as InputReader reads them: tracking id, message
 * code, and the type and route bytes.
 */
package com.pelratia.bisphoneplus.core.networkManager;

public final class PacketHeader {
    public short trackingId;
    public short messageCode;
    public byte typeFlag;
    public byte routeFlag;

    public PacketHeader(short trackId, short msgCode, byte tFlag, byte rFlag) {
        this.trackingId = trackId;
        this.messageCode = msgCode;
        this.typeFlag = tFlag;
        this.routeFlag = rFlag;
    }
}
