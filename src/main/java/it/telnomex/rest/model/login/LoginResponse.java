package it.telnomex.rest.model.login;

import it.telnomex.rest.response.BaseResponse;

/**
 * Answer to userLogin: the app token to send as "Authorization: Bearer" and the user's name.
 */
public class LoginResponse extends BaseResponse<LoginResponse.Data> {

    public static class Data {

        private String token;

        private String name;

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }
    }
}
