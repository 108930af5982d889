package it.telnomex.rest.model.edicola;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The newsstand: one item per newspaper, each edition with its newest issue only.
 */
public class EdicolaResponse extends BaseResponse<List<NewsstandItem>> {
}
