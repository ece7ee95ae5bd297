/*
 * Fetches the user's voucher balance from the server, caches it in shared preferences under the
 * current memberId, and shows it on the MyWobian screen and, when the context is a
 * MyOrderActivity, on the order screen. getVoucherFromUrl and getVoucherFromUrl2 both send the
 * same queryVoucherCount request with request codes 1 and 2. requestData parses the reply and
 * takes the matching branch. The cached value is read with getVoucherFromLocal and reset with
 * deleteVoucherFromLocal, where -1 means no value.
 */
package com.welbevio.activity.voucher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.service.impl.FServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherManage extends FServiceImpl {

    Context context;

    public VoucherManage(Context context) {
        this.context = context;
    }


    /**
     * Writes the balance to the MyWobian label first, then caches it, so a missing label does not
     * block the cache write. For example, 12.5 shows as "12.5元". The value is narrowed to float
     * for storage.
     */
    private void updateMyWobianVoucher(double voucher) {
        try {
            MyWobian.context.my_button4_text.setText(voucher + "元");
        } catch (Exception e) {

        }
        String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
        SharedPreferences sp = context.getSharedPreferences("amount", Context.MODE_PRIVATE);
        sp.edit().putFloat(userid, (float)voucher).commit();
    }

    /**
     * With org.json, optDouble gives NaN when "amount" is absent, and that NaN is what gets
     * displayed and cached.
     */
    private double jiexiJson(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        double voucher = jo.optDouble("amount");
        return voucher;
    }

    public void addVoucherUse() {



    }

    public double getVoucherFromLocal() {
        String userid = context.getSharedPreferences("person",Context.MODE_PRIVATE).getString("memberId", "");
        SharedPreferences sp = context.getSharedPreferences("amount", Context.MODE_PRIVATE);
        // Returns -1 when nothing is cached for this member, the same value deleteVoucherFromLocal
        // writes.
        double voucher = sp.getFloat(userid, -1);
        return voucher;
    }

    public static void deleteVoucherFromLocal(Context context) {
        String userid = context.getSharedPreferences("person",Context.MODE_PRIVATE).getString("memberId", "");
        SharedPreferences sp = context.getSharedPreferences("amount", Context.MODE_PRIVATE);
        // Writes -1 rather than removing the key, so readers see the same "no value" result either
        // way.
        sp.edit().putFloat(userid, -1).commit();
    }

    public void getVoucherFromUrl(boolean showLoading) {
        callService(showLoading, 1);
    }

    public void getVoucherFromUrl2(boolean showLoading) {
        callService(showLoading, 2);
    }

    private void callService(boolean showLoading, int requestCode) {
        String userid = context.getSharedPreferences("person",Context.MODE_PRIVATE).getString("memberId", "");
        // Without a logged-in memberId no request is sent, so requestData is never reached.
        if (!"".equals(userid)) {
            String action = "page/wap/queryVoucherCount";
            JSONObject jo = new JSONObject();
            try {
                jo.put("userId", userid);
            } catch (JSONException e) {

            }
            super.startThread(context, action, jo, requestCode, showLoading);
        }
    }

    @Override
    public void requestData(Message msg) {
        // Codes 1 and 2 are the ones passed by getVoucherFromUrl and getVoucherFromUrl2. Only code
        // 2 also updates the order screen.
        switch (msg.arg1) {

            case 1:
                try {
                    double voucher = jiexiJson(msg.obj.toString());
                    updateMyWobianVoucher(voucher);
                } catch (JSONException e) {
                }
                break;
            case 2:
                try {
                    double voucher = jiexiJson(msg.obj.toString());
                    updateMyWobianVoucher(voucher);
                    if (context instanceof MyOrderActivity) {
                        ((MyOrderActivity)context).my_wobi.setText(voucher + "");
                    }
                } catch (Exception e) {
                }
                break;
            case 3:
                break;
        }
    }
}
