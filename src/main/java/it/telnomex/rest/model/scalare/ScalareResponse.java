package it.telnomex.rest.model.scalare;

import it.telnomex.rest.model.auth.ScalareData;
import it.telnomex.rest.response.BaseResponse;

/**
 * Answer to scalare: the package whose credit was spent, with the credits left.
 */
public class ScalareResponse extends BaseResponse<ScalareResponse.Data> {

    public static class Data {

        private ScalareData scalare;

        public ScalareData getScalare() {
            return scalare;
        }
    }
}
