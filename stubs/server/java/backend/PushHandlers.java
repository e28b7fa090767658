// Part of the local replacement of the backend server (a stand-in, not the real service): the push
// token of each registered device (/v1/notifications/devices/{id}/push-token), which the app sends
// when Firebase gives it a token and removes when the device signs out or is removed.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class PushHandlers {

    /** The push part of the server's state (State.push). */
    public static final class Store {
        /** The registered token of each device, by device id: token, platform, app_instance_id. */
        public final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    }

    void register(Router router) {
        router.add("PUT", "/v1/notifications/devices/{id}/push-token", this::put);
        router.add("DELETE", "/v1/notifications/devices/{id}/push-token", this::delete);
    }

    private DeviceHandlers.Device device(Request request) {
        State.Caller caller = request.caller();
        DeviceHandlers.Device device = request.state.devices.devices.get(request.param("id"));
        if (device == null || !device.tenantId.equals(caller.tenant().id())) {
            throw new ApiError(404, "DEVICE_NOT_FOUND", "device_not_found");
        }
        return device;
    }

    private Object put(Request request) {
        DeviceHandlers.Device device = device(request);
        String token = request.text("token");
        if (token == null || token.isBlank()) {
            throw ApiError.badRequest("token_required");
        }
        if (!"android".equals(request.text("platform"))) {
            throw ApiError.badRequest("platform_unsupported");
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("token", token);
        record.put("platform", "android");
        record.put("app_instance_id", request.text("app_instance_id"));
        request.state.push.tokens.put(device.id, record);
        return null;
    }

    private Object delete(Request request) {
        DeviceHandlers.Device device = device(request);
        request.state.push.tokens.remove(device.id);
        return null;
    }
}
