package it.telnomex.rest.model.menu;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * The drawer menu items, in the order to show them.
 */
public class MenuResponse extends BaseResponse<List<MenuItem>> {
}
