/*
 * Runs on a WorkerBase thread, draining ByteAudioBuffer frames from a shared queue and packing
 * them into RTP packets sent over a Transport. Each frame is stored as a one-byte length followed
 * by its bytes, placed after a 12-byte header. Frames accumulate until the next one would not fit
 * or the stream has ended; then the packet is sent. Sending is paced by a schedule that advances
 * 20 ms per frame. The loop keeps going while the queue is running, still holds data, or a partial
 * packet waits to be flushed.
 */
package com.velbetec.speechtrainer.worker;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.audio.ByteAudioBuffer;
import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.codecs.CodecInfo;
import com.velbetec.speechtrainer.transport.RtpPacket;
import com.velbetec.speechtrainer.transport.Transport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Worker object that can send Media Data.
 */
public class RtpAudioSendingWorker extends WorkerBase {

    // Transportation related data:
    private final CodecInfo codec;
    /**
     * Chosen once per worker from 0 to Integer.MAX_VALUE - 1, so every packet from this sender
     * carries the same SSRC.
     */
    private final int ssrc;
    private final int timestampIncrement;
    private final int maxPayloadSize;

    // Queue of data to be sent:
    private final QueueProvider<ByteAudioBuffer> packetQueue;

    // Socket to server:
    private Transport socket;
    /**
     * Wall-clock time before which the next packet is not sent. It is set to now on thread start
     * and advanced 20 ms per queued frame.
     */
    private long nextSendTimeMillis;

    // Packet parameters:
    private short sequenceNumber = 0;
    private final byte[] payloadBuffer;
    // Starts right after the 12 byte RTP header
    private int payloadOffset = 12;
    private int timestamp;
    private long bytesSent = 0;

    public RtpAudioSendingWorker(QueueProvider<ByteAudioBuffer> packetQueue, Transport socket) {
        ssrc = TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE);
        // The network packet size includes the 12-byte RTP header, so the payload gets the rest.
        // Example: a packet size of 172 leaves 160 payload bytes in a 172-byte buffer.
        maxPayloadSize = TrainerApplication.getNetworkMonitor().getPacketSize() - 12;
        payloadBuffer = new byte[maxPayloadSize + 12];
        // Integer division happens first. Example: 16000 Hz gives 16000 / 8000 * 160 = 320 per
        // frame, while any rate below 8000 gives 0.
        timestampIncrement = TrainerApplication.getSettings().getSamplingRate() / 8000 * 160;

        Logger.debug("SP_ST RtpAudioSendingWorker", "Rtp packet info: Max size: " + maxPayloadSize + ", timestamp inc per frame: " + timestampIncrement);

        this.packetQueue = packetQueue;
        this.codec = CodecFactory.getCodecInfo();
        Logger.debug("SP_ST " + "RtpAudioSendingWorker", "Got RTP socket to " + socket.getRemoteAddress()
                + ":" + socket.getRemotePort() + " from local port:" + socket.getLocalPort());

        this.socket = socket;
    }

    /**
     * Returns the current time formatted as "dd/MM/yyyy HH:mm".
     */
    private String formatCurrentTime() {

        String timeInFormat;

        long timestamp = System.currentTimeMillis();
        Date nowTime = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        timeInFormat = format.format(nowTime);

        return timeInFormat;
    }

    @Override
    protected String getWorkerName() {
        return "RtpSender";
    }

    @Override
    protected void onThreadEnd() {
        Logger.debug("SP_ST RtpAudioSendingWorker", String.format("%s thread end method called by thread %s", formatCurrentTime(), Thread.currentThread().getId()));

        if (TrainerApplication.getSettings().isDebugLogEnabled()) {
            Logger.debug("SP_ST RtpAudioSendingWorker", "Sent " + bytesSent + " bytes in " + sequenceNumber + " RTP packets marked as " + ssrc + " SSRC.");
        }
    }

    @Override
    protected void onThreadStart() {
        timestamp = 0;
        bytesSent = 0;
        // The schedule starts at thread start, so the first packet is not delayed.
        nextSendTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected boolean shouldContinue() {
        // The last clause keeps the loop alive after the queue has stopped and emptied, until a
        // pending partial payload (offset past the header) has been sent.
        return super.shouldContinue() && (packetQueue.isRunning() || !packetQueue.getQueue().isEmpty() || payloadOffset > 12);
    }

    @Override
    protected void runCycle() {
        ByteAudioBuffer service_data = packetQueue.getQueue().poll();
        // Waits only while the queue still runs or nothing is buffered. Once the queue has stopped
        // with a partial payload, null falls through to the else branch to flush it.
        if (service_data == null && (packetQueue.isRunning() || payloadOffset == 12)) {
            // no data to send ? let's take a nap...
            try {
                synchronized (packetQueue.getLock()) {
                    // Returns after 500 ms or earlier if a producer notifies on the shared lock.
                    packetQueue.getLock().wait(500);
                }
            } catch (InterruptedException e) {
                Logger.debug("SP_ST RtpAudioSendingWorker", String.format("Raised an InterruptedException with message", e.getMessage()));
                e.printStackTrace();
            } catch (Exception e) {
                Logger.debug("SP_ST RtpAudioSendingWorker", String.format("Raised an Exception with message", e.getMessage()));
            }

        } else {
            // Verify Payload can receive current chunk. Once the stream has ended, the frames left
            // in the payload are sent as a last packet.
            if (service_data == null || (payloadOffset + service_data.getWriteIndex() + 1) > payloadBuffer.length) {
                // Time to send this RTP Packet
                RtpPacket packet = new RtpPacket(payloadBuffer, 0);

                // Fill in the RTP header
                packet.setPayloadType(codec.getPayloadType());
                packet.setSsrc(ssrc);
                sequenceNumber++;
                // The sequence number is a short, so after 32767 it wraps negative; this restarts
                // it at 1, so 0 and negatives are never sent.
                if (sequenceNumber <= 0) {
                    sequenceNumber = 1;
                }
                packet.setSequenceNumber(sequenceNumber);
                packet.setTimestamp(timestamp);
                // Payload length excludes the 12-byte header.
                packet.setPayloadLength(payloadOffset - 12);

                boolean isFirstPacket = (sequenceNumber == 1);
                // Marker is set whenever the sequence number is 1, which includes after a wrap.
                packet.setMarker(isFirstPacket);

                // Send the packet over the RTP socket to server, waiting for its scheduled time:
                try {
                    // If the schedule is behind, the delay is zero or negative and the packet goes
                    // out at once.
                    long delay = nextSendTimeMillis - System.currentTimeMillis();
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    socket.send(packet);
                    // Counts whole packet length, header included, and only for sends that did not
                    // throw.
                    bytesSent += packet.getLength();
                    if (isFirstPacket) {
                        Logger.debug("SP_ST RtpAudioSendingWorker", "Sent first RTP packet. Packet information: SSRC: " + ssrc
                                                                                + ", size: " + packet.getLength()
                                                                                + ", payload size: " + packet.getPayloadLength()
                                                                                + ", timestamp: " + timestamp
                                                                                + ", payload type: " + codec.getPayloadType());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts the next payload just past the header; this also clears the pending-flush
                // condition in shouldContinue.
                payloadOffset = 12;
                Thread.yield();
            }
            // Null only reaches here on the flush path, with nothing left to append.
            if (service_data == null)
                return;

            // Add current item (size and data) to the buffer
            payloadBuffer[payloadOffset] = ((byte) (service_data.getWriteIndex()));
            payloadOffset += 1;
            // Copies getWriteIndex bytes starting at getReadIndex into the space after the length
            // byte.
            System.arraycopy(service_data.getData(), service_data.getReadIndex(), payloadBuffer, payloadOffset, service_data.getWriteIndex());
            payloadOffset += service_data.getWriteIndex();

            // Advance the RTP timestamp by one frame
            timestamp += timestampIncrement;

            // Schedule the next send 20 ms later
            nextSendTimeMillis += 20;

            // Done with the buffer - release it
            service_data.release();

        }
    }
}
