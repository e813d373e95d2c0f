/*
 * A dialog built with the MyDialogStyle theme; setDialogView both installs the content view and
 * keeps it so getDialogView can return it.
 */
package com.zalritor.xiaogu.common.http;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zalritor.xiaogu.R;

public class HttpLoadingDialog extends Dialog {

    private View mDialogView;

    public HttpLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public void setDialogView(View v) {
        this.mDialogView = v;
        setContentView(v);
    }

    public View getDialogView() {
        return mDialogView;
    }

}
