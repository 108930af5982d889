package it.telnomex.rest.model.device_bind;

import it.telnomex.rest.response.BaseResponse;

/**
 * Answer to bindDevice: the name of the user the device is now bound to.
 */
public class DeviceBindResponse extends BaseResponse<DeviceBindResponse.Data> {

    public static class Data {

        private String name;

        public String getName() {
            return name;
        }
    }
}
