package it.telnomex.rest.model.arricchimenti;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The enrichments (videos, galleries, links) attached to one article of an issue.
 */
public class EnrichmentsResponse extends BaseResponse<List<EnrichmentsResponse.Enrichment>> {

    public static class Enrichment {

        private String type;

        private String title;

        private String url;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
