/*
 * A success and failure callback pair. onError gets a message and the HTTP status, or 0 when there
 * was no response.
 */
package dk.velberel.commonmodules.logincomponent.api;

public interface NetworkListener<T> {
    void acceptResponse(T response);

    void onError(String errorMessage, int responseStatusCode);
}
