package it.telnomex.rest.model.arretrati;

import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The back issues: one item per newspaper, each edition with its older issues, newest first.
 */
public class ArretratiResponse extends BaseResponse<List<NewsstandItem>> {
}
