/*
 * Reply model for one issue's page plan. The result data is a Data that names the issue by
 * newspaper, edition and issue codes plus a description, and holds the ordered Page list. Each
 * Page gives its number, image path, width and height.
 */
package it.telnomex.rest.model.timone;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The page plan ("timone") of one issue: its pages in order, each with the image path relative
 * to Params.getDeployUrl().
 */
public class TimoneResponse extends BaseResponse<TimoneResponse.Data> {

    public static class Data {

        private String newspaper;

        private String edition;

        private String issue;

        private String issueDescription;

        private List<Page> pages;

        public String getNewspaper() {
            return newspaper;
        }

        public String getEdition() {
            return edition;
        }

        public String getIssue() {
            return issue;
        }

        public String getIssueDescription() {
            return issueDescription;
        }

        public List<Page> getPages() {
            return pages;
        }
    }

    public static class Page {

        private int page;

        private String image;

        /**
         * Width and height are ints, unlike the double cover sizes in Issue, so an aspect ratio
         * from them needs a floating-point division.
         */
        private int width;

        private int height;

        public int getPage() {
            return page;
        }

        public String getImage() {
            return image;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
