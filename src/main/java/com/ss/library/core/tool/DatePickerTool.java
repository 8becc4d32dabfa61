/*
 * Singleton that shows a date picker on the UI thread and sends the chosen date back through
 * JSBridgeHandler. The caller's identifier travels with the reply so the reply can be matched to
 * its request.
 */
package com.ss.library.core.tool;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.JSBridgeHandler;

import java.util.Date;

import k0.c_2;

import x0.d_2;

public class DatePickerTool extends BaseTool
{
    private static DatePickerTool _instance = null;

    public static DatePickerTool Instance() {
        if (_instance == null) {
            _instance = new DatePickerTool();
        }
        return _instance;
    }

    public void showDatePicker(int identifier) {
        // The dialog must be built on the UI thread, so the work is posted there. The callback
        // captures identifier.
        Cocos2dxActivityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new c_2.d_2(mContext)
                        .b()
                        .d()
                        .a(15 << 24)
                        .i(false)
                        .h(false)
                        .f(false)
                        .j(true)
                        .k(true)
                        .g(true)
                        .l(new c_2.f_2() {
                            @Override
                            public void onDateSelected(Date dateSelected)
                            {
                                // On selection, the date as epoch milliseconds goes under "time"
                                // and the identifier under "identifier". The reply is sent on
                                // JSBridgeHandler.selectDateIdentifier with SUCCESS_CODE, not on
                                // the caller's identifier.
                                d_2 json = new d_2();
                                json.j("time", dateSelected.getTime());
                                json.j("identifier", identifier);
                                JSBridgeHandler.apply(JSBridgeHandler.selectDateIdentifier, JSBridgeHandler.SUCCESS_CODE, json);
                            }
                        })
                        .e();
            }
        });
    }

}
