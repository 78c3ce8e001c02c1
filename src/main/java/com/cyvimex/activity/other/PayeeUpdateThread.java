/*
 * Runs on a background thread. It logs in, uploads a payee, and on success saves the payee locally
 * with the version the server returns, then sends message 3 to the activity's handler. Login and
 * the appAuth entry with the book's dataId follow the same steps as the category upload.
 */
package com.cyvimex.activity.other;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Payee;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

class PayeeUpdateThread extends Thread {

    final SettingPayeesActivity activity;
    Message message;
    Payee payee = null;

    public PayeeUpdateThread(final SettingPayeesActivity activity, Payee payee) {
        this.activity = activity;
        // The message is obtained at construction and sent from run, so each thread instance sends
        // at most one message.
        this.message = activity.handler.obtainMessage();
        this.payee = payee;
    }

    @Override
    public void run() {
        super.run();

        // 登陆
        Map param = new HashMap();
        param.put("userName", activity.getCurrentUser().getUsername());
        param.put("password", activity.getCurrentUser().getPassword());
        param.put("api_version", activity.getString(R.string.api_version));

        HttpResponse response = activity.requestHelper.post(activity.getString(R.string.as) + "/api/app!login.do", param);

        // If handleResponse returns true for either request, the thread ends without saving or
        // notifying the handler.
        if (!activity.handleResponse(response)) {
            activity.requestParams.put("appAuth", response.getDoc());
            Map authMap = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
            authMap.put("bookId", activity.getBook().getDataId());
            activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(authMap, "appAuth"));

            // The request carries the server-side dataId as payeeId, so the local id is kept here
            // and put back right after the post.
            int currentPayeeId = payee.getPayeeId();
            payee.setPayeeId(payee.getDataId());
            String payeeXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXmlWithAlias(payee, "payee");

            activity.requestParams.put("payee", payeeXml);
            response = activity.requestHelper.post(activity.syncUrl + "/api/app!updatePayee.do", activity.requestParams);
            // The payee entry is removed and the local id restored whether or not the update
            // succeeded.
            activity.requestParams.remove("payee");
            payee.setPayeeId(currentPayeeId);
            if (!activity.handleResponse(response)) {
                Integer ver = (Integer) XStreamUtil.fromXmlWithAlias(response.getDoc(), Integer.class, "ver");
                payee.setVer(ver);

                activity.payeeDao.save(payee);
                activity.payeeDao.closeDb();

                message.what = 3;
                activity.handler.sendMessage(message);
            }
        }
    }
}
