package it.telnomex.rest.model.paywall;

import it.telnomex.rest.response.BaseResponse;

/**
 * Answer to deviceBuy. Only status, code and msg are sent: code "GOOGLE_PAYMENT_OK_GENERIC" when
 * the purchase was recorded.
 */
public class PaywallResponse extends BaseResponse<Object> {
}
