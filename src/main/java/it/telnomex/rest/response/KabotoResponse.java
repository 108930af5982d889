package it.telnomex.rest.response;

import java.util.List;

/**
 * Service entries: the service map of the device (getConfServiceDevice) or the single service
 * asked by getServiceUrl. The url may be null for a service with no address.
 */
public class KabotoResponse extends BaseResponse<List<KabotoResponse.Data>> {

    public static class Data {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
