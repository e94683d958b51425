// Stand-in for Autobahn|Android (not served): thrown by connect.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
