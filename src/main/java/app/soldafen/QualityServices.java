package app.soldafen;

import app.api.AuthApi;

/** The backend a quality run is admitted through (SessionContext.services). */
public final class QualityServices {
    public final AuthApi apiClient;

    public QualityServices(AuthApi apiClient) {
        this.apiClient = apiClient;
    }
}
