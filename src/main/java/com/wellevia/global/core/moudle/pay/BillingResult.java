/*
 * Turns a numeric billing error code into an object holding a code and a message read from string
 * resources in the app's current language. fromCode asks googleError, oneStoreError and
 * huaweiError in turn, and each returns null for any code it does not know. fromCode then falls
 * back to its own small table of negative codes. The code ranges of the three tables do not
 * overlap, so their order only matters if the same code is later added to two of them. Any code
 * that no table knows becomes -1000 with the generic unknown message.
 */
package com.wellevia.global.core.moudle.pay;

import android.content.Context;

import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.core.utils.LanguageUtil;

/**
 * Instances come only from fromCode, because the constructor is private.
 */
public class BillingResult {

    /**
     * Normally the code that was looked up, but -1000 when the code was not recognised.
     */
    public int code; //错误码
    public String message; //错误描述

    /**
     * Private so that every code and message pair is built from the tables in this class.
     */
    private BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 通过code转换错误码及错误信息.
     *
     * @param context 上下文
     * @param code    错误码
     * @return 错误码及错误信息集
     */
    public static BillingResult fromCode(Context context, int code) {
        //错误信息按当前语言获取
        context = LanguageUtil.createLanguageContext(context, LanguageUtil.getLanguage(context));
        // The rebuilt context is used for every lookup below, so each table reads its text in the
        // same language.
        BillingResult billingResult = googleError(context, code);

        if (null != billingResult) {
            return billingResult;
        }

        billingResult = oneStoreError(context, code);

        if (null != billingResult) {
            return billingResult;
        }

        billingResult = huaweiError(context, code);

        if (null != billingResult) {
            return billingResult;
        }

        // Reached only when none of the three tables knows the code; this switch holds the codes
        // shared by every store.
        switch (code) {
            case -6:
                return new BillingResult(-6, ResourceHelper.getString(context, "global_lib_gw_pay_purchase_empty"));

            case -5:
                return new BillingResult(-5, ResourceHelper.getString(context, "global_lib_gw_query_product_empty"));

            case -4:
                return new BillingResult(-4, ResourceHelper.getString(context, "global_lib_gw_query_param_empty"));

            case -3:
                return new BillingResult(-3, ResourceHelper.getString(context, "global_lib_gw_server_confirm_error"));

            default:
                // The returned code is -1000, not the input, so a caller can't recover the
                // original value; for example 0, 1 or -2 all come back as -1000.
                return new BillingResult(-1000, ResourceHelper.getString(context, "global_lib_gw_unknown"));
        }
    }

    /**
     * Handles codes 101 to 111 only; returns null for any other code so that fromCode moves on to
     * the next table.
     */
    private static BillingResult googleError(Context context, int code) {
        BillingResult billingResult = null;

        switch (code) {
            case 101:
                billingResult = new BillingResult(101, ResourceHelper.getString(context, "global_lib_gw_google_feature_not_supported"));
                break;

            case 102:
                billingResult = new BillingResult(102, ResourceHelper.getString(context, "global_lib_gw_google_service_disconnected"));
                break;

            case 103:
                billingResult = new BillingResult(103, ResourceHelper.getString(context, "global_lib_gw_google_service_unavailable"));
                break;

            case 104:
                billingResult = new BillingResult(104, ResourceHelper.getString(context, "global_lib_gw_google_billing_unavailable"));
                break;

            case 105:
                billingResult = new BillingResult(105, ResourceHelper.getString(context, "global_lib_gw_google_item_unavailable"));
                break;

            case 106:
                billingResult = new BillingResult(106, ResourceHelper.getString(context, "global_lib_gw_google_developer_error"));
                break;

            case 107:
                // 107 has no message of its own and reuses the generic unknown text, but it keeps
                // its own code, unlike the fallback.
                billingResult = new BillingResult(107, ResourceHelper.getString(context, "global_lib_gw_unknown"));
                break;

            case 108:
                billingResult = new BillingResult(108, ResourceHelper.getString(context, "global_lib_gw_google_item_already_owned"));
                break;

            case 109:
                billingResult = new BillingResult(109, ResourceHelper.getString(context, "global_lib_gw_google_item_not_owned"));
                break;

            case 110:
                billingResult = new BillingResult(110, ResourceHelper.getString(context, "global_lib_gw_google_cache_exception"));
                break;

            case 111:
                billingResult = new BillingResult(111, ResourceHelper.getString(context, "global_lib_gw_google_pending_purchase"));
                break;

            default:
                break;
        }

        return billingResult;
    }

    /**
     * Handles 2 to 12, -21 to -25 and 1001 to 1005; returns null otherwise.
     */
    private static BillingResult oneStoreError(Context context, int code) {
        BillingResult billingResult = null;

        switch (code) {
            case 2:
                billingResult = new BillingResult(2, ResourceHelper.getString(context, "global_lib_gw_one_service_unavailable"));
                break;

            case 3:
                billingResult = new BillingResult(3, ResourceHelper.getString(context, "global_lib_gw_one_billing_unavailable"));
                break;

            case 4:
                billingResult = new BillingResult(4, ResourceHelper.getString(context, "global_lib_gw_one_item_unavailable"));
                break;

            case 5:
                billingResult = new BillingResult(5, ResourceHelper.getString(context, "global_lib_gw_one_developer_error"));
                break;

            case 6:
                billingResult = new BillingResult(6, ResourceHelper.getString(context, "global_lib_gw_one_error"));
                break;

            case 7:
                billingResult = new BillingResult(7, ResourceHelper.getString(context, "global_lib_gw_one_item_already_owned"));
                break;

            case 8:
                billingResult = new BillingResult(8, ResourceHelper.getString(context, "global_lib_gw_one_item_not_owned"));
                break;

            case 9:
                billingResult = new BillingResult(9, ResourceHelper.getString(context, "global_lib_gw_one_fail"));
                break;

            case 10:
                billingResult = new BillingResult(10, ResourceHelper.getString(context, "global_lib_gw_one_need_login"));
                break;

            case 11:
                billingResult = new BillingResult(11, ResourceHelper.getString(context, "global_lib_gw_one_need_update"));
                break;

            case 12:
                billingResult = new BillingResult(12, ResourceHelper.getString(context, "global_lib_gw_one_security_error"));
                break;

            case -21:
                billingResult = new BillingResult(-21, ResourceHelper.getString(context, "global_lib_gw_one_error_remote"));
                break;

            case -22:
                billingResult = new BillingResult(-22, ResourceHelper.getString(context, "global_lib_gw_one_error_security"));
                break;

            case -23:
                billingResult = new BillingResult(-23, ResourceHelper.getString(context, "global_lib_gw_one_error_need_update"));
                break;

            case -24:
                billingResult = new BillingResult(-24, ResourceHelper.getString(context, "global_lib_gw_one_error_disconnect"));
                break;

            case -25:
                billingResult = new BillingResult(-25, ResourceHelper.getString(context, "global_lib_gw_one_sdk_verify_purchase"));
                break;

            case 1002:
                billingResult = new BillingResult(1002, ResourceHelper.getString(context, "global_lib_gw_one_error_signature_verification"));
                break;

            case 1003:
                billingResult = new BillingResult(1003, ResourceHelper.getString(context, "global_lib_gw_one_error_illegal_argument"));
                break;

            case 1004:
                // 1004 reuses the generic unknown text but keeps its own code.
                billingResult = new BillingResult(1004, ResourceHelper.getString(context, "global_lib_gw_unknown"));
                break;

            case 1001:
                billingResult = new BillingResult(1001, ResourceHelper.getString(context, "global_lib_gw_one_error_data_parsing"));
                break;

            case 1005:
                billingResult = new BillingResult(1005, ResourceHelper.getString(context, "global_lib_gw_one_error_signature_not_validation"));
                break;

            default:
                break;
        }

        return billingResult;
    }

    /**
     * Handles -1 and the 600xx codes listed below; returns null otherwise so that the shared table
     * in fromCode is tried last.
     */
    private static BillingResult huaweiError(Context context, int code) {
        BillingResult billingResult = null;

        switch (code) {
            // -1 lives only in this table, so it is labelled as a Huawei failure even if another
            // store returns it.
            case -1:
                billingResult = new BillingResult(-1, ResourceHelper.getString(context, "global_lib_huawei_state_failed"));
                break;

            case 60001:
                billingResult = new BillingResult(60001, ResourceHelper.getString(context, "global_lib_huawei_state_param_error"));
                break;

            case 60005:
                billingResult = new BillingResult(60005, ResourceHelper.getString(context, "global_lib_huawei_state_net_error"));
                break;

            case 60051:
                billingResult = new BillingResult(60051, ResourceHelper.getString(context, "global_lib_huawei_state_product_owned"));
                break;

            case 60052:
                billingResult = new BillingResult(60052, ResourceHelper.getString(context, "global_lib_huawei_state_product_not_owned"));
                break;

            case 60053:
                billingResult = new BillingResult(60053, ResourceHelper.getString(context, "global_lib_huawei_state_product_consumed"));
                break;

            case 60054:
                billingResult = new BillingResult(60054, ResourceHelper.getString(context, "global_lib_huawei_state_account_area_not_supported"));
                break;

            case 60055:
                billingResult = new BillingResult(60055, ResourceHelper.getString(context, "global_lib_huawei_state_not_accept_agreement"));
                break;

            case 60056:
                billingResult = new BillingResult(60056, ResourceHelper.getString(context, "global_lib_huawei_state_high_risk_operations"));
                break;

            case 60090:
                billingResult = new BillingResult(60090, ResourceHelper.getString(context, "global_lib_huawei_start_iap_error"));
                break;

            default:
                break;
        }

        return billingResult;
    }
}
