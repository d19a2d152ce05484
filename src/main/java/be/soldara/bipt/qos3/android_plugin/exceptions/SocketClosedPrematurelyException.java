package be.soldara.bipt.qos3.android_plugin.exceptions;

/**
 * The delay WebSocket was closed by the server before the test was done; the close code tells why
 * (1013: the server has too many concurrent tests).
 */
public class SocketClosedPrematurelyException extends Exception {
    private int code;

    public SocketClosedPrematurelyException(int code) {
        super("Socket closed prematurely (" + code + ")");
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
