package it.telnomex.rest.model.device_status;

import it.telnomex.rest.response.BaseResponse;

/**
 * Whether the device is bound to a user, and to whom.
 */
public class DeviceStatus extends BaseResponse<DeviceStatus.Data> {

    public static class Data {

        private boolean bound;

        private String name;

        public boolean isBound() {
            return bound;
        }

        public String getName() {
            return name;
        }
    }
}
