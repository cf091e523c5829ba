/*
 * Turns the outcome of an ad HTTP request into a LorlevikErrorCode, judging the thrown exception
 * first and the response status second, and gives a message for the two connectivity codes only.
 */
package jp.lorlevik.fluctsdk.internal;

import androidx.annotation.Nullable;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import http.HttpResponse;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public class ErrorCodeMapper {
    /**
     * The exception type wins over any response: a host lookup failure, a timeout or an SSL
     * failure maps straight to its code. With no match, a null response gives UNKNOWN; otherwise
     * 204 gives NO_ADS, 400 gives BAD_REQUEST and every other status, 200 included, gives UNKNOWN.
     */
    public static LorlevikErrorCode toErrorCode(@Nullable HttpResponse response, Exception e) {
        if (e instanceof UnknownHostException) {
            return LorlevikErrorCode.NOT_CONNECTED_TO_INTERNET;
        } else if (e instanceof SocketTimeoutException) {
            return LorlevikErrorCode.CONNECTION_TIMEOUT;
        } else if (e instanceof SSLException) {
            return LorlevikErrorCode.NETWORK_ERROR;
        }

        if (response == null) {
            return LorlevikErrorCode.UNKNOWN;
        }

        if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            return LorlevikErrorCode.NO_ADS;
        } else if (response.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            return LorlevikErrorCode.BAD_REQUEST;
        } else {
            return LorlevikErrorCode.UNKNOWN;
        }
    }

    @Nullable
    public static String toMessage(LorlevikErrorCode code) {
        if (code == LorlevikErrorCode.NOT_CONNECTED_TO_INTERNET) {
            return ErrorMessage.NOT_CONNECTED_TO_INTERNET.getMessage();
        } else if (code == LorlevikErrorCode.CONNECTION_TIMEOUT) {
            return ErrorMessage.CONNECTION_TIMEOUT.getMessage();
        } else {
            return null;
        }
    }
}
