package gov.obvovik.note;

/**
 * Server addresses. checkUpdateUrl starts from the check_update_url setting and may be pointed
 * elsewhere at run time.
 */
public class ServerConfig {

    private static ServerConfig instance;

    public String checkUpdateUrl;

    private ServerConfig() {
        checkUpdateUrl = AppContext.getContext().getString(R.string.check_update_url);
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }
}
