/*
 * Sends a login request on the object's own thread. LoginConnect calls RequestReady, then builds a
 * URL from the m_restLogin base URL, command, user, device id and device type. It aborts any
 * request still held in m_WebRequest, creates an HTTP POST, calls SetAuthorization and starts the
 * thread as a daemon. ResponseInterpret reports "Login" through ExceptionMessage when a reply was
 * parsed.
 */
package VelteNia.Member;

import VelteNia.DataSync;
import VelteNia.RestConnect;

import android.os.Handler;

import org.apache.http.client.methods.HttpPost;

public class RestLogin extends RestConnect {

    public RestLogin()
    {
        this(null);
    }

    public RestLogin(Handler _handler) {
        super(_handler);
    }

    public void LoginConnect()
    {
        RequestReady();
        // 접속 URL 생성
        final String url = String.format("%s/%s?user=%s&DeviceId=%s&DeviceType=%s",
                m_restLogin.szDefaultUrl, m_restLogin.szRestCmd, m_restLogin.szUser, m_restLogin.szDeviceId, m_restLogin.szDeviceType);

        // Any exception, such as an invalid URL rejected by the HttpPost constructor, goes to
        // ExceptionMessage with code 0, and the thread is then not started.
        try {
            // 기존의 접속을 중단한다.
            if (m_WebRequest!=null) {
                m_WebRequest.abort();
            }
            m_nActionSync = DataSync.SYNC_EXISTS;
            m_WebRequest = new HttpPost(url);
            SetAuthorization();
            // setDaemon must come before start, because Thread rejects it once the thread is
            // running.
            setDaemon(true);
            start();
        } catch (Exception exception) {
            ExceptionMessage(0, exception.toString());
        }
    }

    @Override
    protected void ResponseInterpret()
    {
        if(xmlResponse != null) {
            ExceptionMessage(0, "Login");
        }
    }
}
