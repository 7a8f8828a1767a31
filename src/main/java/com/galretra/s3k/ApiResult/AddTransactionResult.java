package com.galretra.s3k.ApiResult;

/**
 * The response to a posted membership transaction; the payment screen only waits for it, so no
 * field of it is read.
 */
public class AddTransactionResult {
}
