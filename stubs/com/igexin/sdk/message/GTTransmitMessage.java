// Stand-in for Getui's push SDK (a push service, not served): a pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage extends BaseMessage {
    private final byte[] payload;
    private final String taskId;
    private final String messageId;
    private final String payloadId;

    public GTTransmitMessage(byte[] payload, String taskId, String messageId, String payloadId) {
        this.payload = payload;
        this.taskId = taskId;
        this.messageId = messageId;
        this.payloadId = payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }
}
