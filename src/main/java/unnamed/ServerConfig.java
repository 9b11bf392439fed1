/*
 * Supplies the server address to the HTTP library as its request server.
 */
package unnamed;

import android.content.Context;

import com.hjq.http.config.IRequestServer;
import com.talvodex.fgw.app.MainApplication;

/** The HTTP library's server: the app's server address setting. */
public class ServerConfig implements IRequestServer {

    public ServerConfig(Context context) {
    }

    @Override
    public String getHost() {
        // Read at each call rather than stored, so it reflects the current setting.
        return MainApplication.AppConfig.serverUrl;
    }
}
