/*
 * Reply model whose result data is a list of Article. Each Article exposes id, url, title and text
 * through getters only, with no setters, so its values come from the JSON binding that reads the
 * reply.
 */
package it.telnomex.rest.model.articles;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The articles asked by url, in the order asked.
 */
public class ArticlesResponse extends BaseResponse<List<ArticlesResponse.Article>> {

    public static class Article {

        private int id;

        private String url;

        private String title;

        private String text;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
