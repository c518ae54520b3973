/*
 * Holds the base URL, command path, user, password, device id and device type for a login. Clone
 * returns a new object whose fields refer to the same immutable strings.
 */
package VelteNia.Member;

public class RestLoginInfo {

    public String szDefaultUrl;
    public String szRestCmd;
    public String szUser;
    public String szPassword;

    public String szDeviceId;
    public String szDeviceType;

    public RestLoginInfo Clone()
    {
        RestLoginInfo _info = new RestLoginInfo();

        _info.szDefaultUrl = szDefaultUrl;
        _info.szRestCmd = szRestCmd;
        _info.szUser = szUser;
        _info.szPassword = szPassword;

        _info.szDeviceId = szDeviceId;
        _info.szDeviceType = szDeviceType;

        return _info;
    }
}
